package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.PutCallbacks;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A PUT whose body comes from the caller's preparePutData; null sends it without a body.
 */
public class PutRequest extends ServerRequest {

    public PutRequest(PutCallbacks callbacks, String url, Context context) {
        super(callbacks, url, context);
    }

    @Override
    HttpRequestBase build(String address) {
        HttpPut put = new HttpPut(address);
        HttpPut prepared = ((PutCallbacks) callbacks).preparePutData(url, put);
        return prepared != null ? prepared : put;
    }
}
