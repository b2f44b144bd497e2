/*
 * Supplies a plain HTTP GET for the address that ServerRequest resolves; because the superclass
 * constructor calls execute, building an instance already sends the request.
 */
package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.Callbacks;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class GetRequest extends ServerRequest {

    public GetRequest(Callbacks callbacks, String url, Context context) {
        super(callbacks, url, context);
    }

    @Override
    HttpRequestBase build(String address) {
        return new HttpGet(address);
    }
}
