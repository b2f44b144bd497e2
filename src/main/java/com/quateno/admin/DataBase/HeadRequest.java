package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.Callbacks;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A HEAD request, used to fetch the csrftoken cookie before a login or a registration.
 */
public class HeadRequest extends ServerRequest {

    public HeadRequest(Callbacks callbacks, String url, Context context) {
        super(callbacks, url, context);
    }

    @Override
    HttpRequestBase build(String address) {
        return new HttpHead(address);
    }
}
