package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Receives the stages of a request started by the request classes of the DataBase package. Every
 * call carries the URL exactly as the caller wrote it, so one screen tells its requests apart by
 * URL. A request that could not connect ends with postexecute("failed", 0).
 */
public interface Callbacks {
    void preexecute(String url);

    void processResponse(HttpResponse response, String url);

    void postexecute(String url, int status);

    HttpPost preparePostData(String url, HttpPost httpPost);
}
