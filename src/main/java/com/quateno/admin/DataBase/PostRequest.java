package com.quateno.admin.DataBase;

import android.content.Context;

import com.quateno.admin.Callbacks;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A POST whose body comes from the caller's preparePostData; a caller that answers null sends
 * the POST without a body.
 */
public class PostRequest extends ServerRequest {

    public PostRequest(Callbacks callbacks, String url, Context context) {
        super(callbacks, url, context);
    }

    @Override
    HttpRequestBase build(String address) {
        HttpPost post = new HttpPost(address);
        HttpPost prepared = callbacks.preparePostData(url, post);
        return prepared != null ? prepared : post;
    }
}
