package com.quateno.admin;

import org.apache.http.client.methods.HttpPut;

/**
 * Callbacks of a PutRequest, which asks for its body here instead of in preparePostData.
 */
public interface PutCallbacks extends Callbacks {
    HttpPut preparePutData(String url, HttpPut httpPut);
}
