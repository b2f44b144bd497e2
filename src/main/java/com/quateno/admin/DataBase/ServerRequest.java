package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quateno.admin.Callbacks;
import com.quateno.admin.Utils;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * One request to the shop, started as soon as it is built: preexecute on the UI thread, then in
 * the background the request is built, sent with the session cookies and read into memory so its
 * body can be read more than once (an answer without a body, such as HEAD's, reads as empty), then
 * processResponse; postexecute follows on the UI thread.
 * When the system property shop.server is set (for example http://127.0.0.1:8077), the request
 * goes to that origin with the URL's own path and query; the callbacks still get the URL as given.
 */
public abstract class ServerRequest extends AsyncTask<Void, Void, Integer> {
    final Callbacks callbacks;
    final String url;
    private final SharedPreferences prefs;

    ServerRequest(Callbacks callbacks, String url, Context context) {
        this.callbacks = callbacks;
        this.url = url;
        prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        execute();
    }

    /**
     * Builds the request for the address that the URL resolves to.
     */
    abstract HttpRequestBase build(String address);

    @Override
    protected void onPreExecute() {
        callbacks.preexecute(url);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpRequestBase request = build(address(url));
            addSession(request);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
            HttpResponse response = client.execute(request);
            response.setEntity(response.getEntity() == null ? new ByteArrayEntity(new byte[0]) : new BufferedHttpEntity(response.getEntity()));
            String csrf = Utils.getCookie(response, "csrftoken");
            if (csrf != null) {
                prefs.edit().putString("csrftoken", csrf).commit();
            }
            callbacks.processResponse(response, url);
            return response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Utils.log("request failed", url + " " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (status == null) {
            callbacks.postexecute("failed", 0);
        } else {
            callbacks.postexecute(url, status);
        }
    }

    private void addSession(HttpRequestBase request) {
        String session = prefs.getString("sessionid", "");
        String csrf = prefs.getString("csrftoken", "");
        String cookie = session.isEmpty() ? "" : "sessionid=" + session;
        if (!csrf.isEmpty()) {
            cookie += (cookie.isEmpty() ? "" : "; ") + "csrftoken=" + csrf;
            if (request instanceof HttpEntityEnclosingRequestBase) {
                request.setHeader("X-CSRFToken", csrf);
            }
        }
        if (!cookie.isEmpty()) {
            request.setHeader("Cookie", cookie);
        }
    }

    /**
     * The address to send the URL to: on the shop.server origin when that is set, with the
     * characters that may not stand in a URI (such as the '|' of the fields lists) escaped.
     */
    public static String address(String url) {
        String server = System.getProperty("shop.server", "");
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        if (!server.isEmpty() && path >= 0) {
            url = server.replaceAll("/+$", "") + url.substring(path);
        }
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }
}
