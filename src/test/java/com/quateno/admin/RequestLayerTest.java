/*
 * Checks the request classes end to end against the stub shop server that ShopAppTestBase starts
 * for each test. One recorder serves every request: it logs each callback, with its URL, in calls
 * in the order the callbacks arrive, and stores each response body twice in bodies. Each test
 * starts a request and waits with waitForRequests before checking, so the first request's three
 * entries sit at 0 to 2 and the next one's at 3 to 5.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RequestLayerTest extends ShopAppTestBase {
    private final List<String> calls = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    /**
     * Read by preparePostData while the request is being built, so a test sets it before starting
     * a PostRequest; the empty default sends an empty form.
     */
    private BasicNameValuePair[] form = {};

    private final Callbacks recorder = new Callbacks() {
        @Override
        public void preexecute(String url) {
            calls.add("pre " + url);
        }

        @Override
        public void processResponse(HttpResponse response, String url) {
            calls.add("process " + url);
            try {
                // Two reads of the same entity, which the first test compares; they match only
                // because ServerRequest buffers the body before calling here.
                bodies.add(Utils.convertInputStreamToString(response.getEntity().getContent()));
                bodies.add(Utils.convertInputStreamToString(response.getEntity().getContent()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void postexecute(String url, int status) {
            calls.add("post " + url + " " + status);
        }

        @Override
        public HttpPost preparePostData(String url, HttpPost post) {
            try {
                post.setEntity(new UrlEncodedFormEntity(Arrays.asList(form)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return post;
        }
    };

    @Test
    public void callbacksGetTheUrlAsWrittenTheStatusAndABodyThatReadsTwice() {
        // The host plays no part because address() sends the path to shop.server, where the '|' is
        // escaped, yet the callbacks must still see this text unchanged.
        String url = "https://store.example/shop/api/v4/product/?format=json&fields=i|t|p&cats__in=21,22";
        new GetRequest(recorder, url, RuntimeEnvironment.getApplication());
        waitForRequests();

        assertEquals(Arrays.asList("pre " + url, "process " + url, "post " + url + " 200"), calls);
        assertTrue(bodies.get(0).contains("\"objects\""));
        assertEquals(bodies.get(0), bodies.get(1));
    }

    @Test
    public void aRefusedConnectionEndsAsFailed() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the request's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("shop.server", "http://127.0.0.1:" + closedPort);
        new GetRequest(recorder, "https://demoshop.example/user/home/?format=json", RuntimeEnvironment.getApplication());
        waitForRequests();

        assertEquals(Arrays.asList("pre https://demoshop.example/user/home/?format=json", "post failed 0"), calls);
    }

    @Test
    public void theSessionCookieIsSentOnceLoggedIn() {
        String profile = "https://shop.example/user/home/?format=json";
        new GetRequest(recorder, profile, RuntimeEnvironment.getApplication());
        waitForRequests();
        // Stores sessionid and csrftoken in the preferences that addSession reads, so only the
        // second request carries the cookie.
        logInAsSeedUser();
        new GetRequest(recorder, profile, RuntimeEnvironment.getApplication());
        waitForRequests();

        // Entries 0 to 2 belong to the request sent before login, which is answered 403; bodies 2
        // and 3 come from the second request.
        assertEquals("post " + profile + " 403", calls.get(2));
        assertEquals("post " + profile + " 200", calls.get(5));
        assertTrue(bodies.get(2).contains("Asha"));
    }

    @Test
    public void aPostCarriesTheBodyFromPreparePostData() {
        String track = MainActivity.track_order;
        form = new BasicNameValuePair[]{new BasicNameValuePair("trackid", "100002"), new BasicNameValuePair("trackemail", "asha@example.com")};
        new PostRequest(recorder, track, RuntimeEnvironment.getApplication());
        waitForRequests();
        // Set only after waitForRequests, because the first request reads form in the background
        // while it builds its body.
        form = new BasicNameValuePair[]{new BasicNameValuePair("trackid", "100002"), new BasicNameValuePair("trackemail", "someone@example.com")};
        new PostRequest(recorder, track, RuntimeEnvironment.getApplication());
        waitForRequests();

        assertEquals("post " + track + " 200", calls.get(2));
        assertTrue(bodies.get(0).contains("\"100002\""));
        assertEquals("post " + track + " 404", calls.get(5));
    }
}
