package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ShopServer;

/**
 * Runs the app under Robolectric against the stub shop server of stubs/server, started afresh on a
 * free port for each test, with shop.server pointing the request classes at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ShopAppTestBase {
    protected ShopServer server;
    /**
     * Runs the requests one at a time, as AsyncTask does, counting those not yet ended.
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final AtomicInteger running = new AtomicInteger();

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable request) {
                running.incrementAndGet();
                requests.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            request.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("shop.server");
        requests.shutdownNow();
    }

    /**
     * Runs the main looper until every request, including those that callbacks start, has ended.
     */
    protected void waitForRequests() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (running.get() > 0) {
                if (System.currentTimeMillis() > end) {
                    fail("requests still running");
                }
                sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    /**
     * Starts the app as the launcher does and follows the splash screen to the home screen.
     */
    protected MainActivity startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForRequests();
        return follow(splash, MainActivity.class);
    }

    /**
     * Opens the activity that the given one started last, as Android would, and waits for its
     * requests.
     */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        waitForRequests();
        return activity;
    }

    /**
     * Logs the seed user in straight at the server and stores the session as Login does.
     */
    protected void logInAsSeedUser() {
        try {
            String origin = "http://127.0.0.1:" + server.port();
            HttpURLConnection head = (HttpURLConnection) new URL(origin + "/user/login/?type=csrf").openConnection();
            head.setRequestMethod("HEAD");
            String csrf = cookie(head, "csrftoken");
            HttpURLConnection post = (HttpURLConnection) new URL(origin + "/user/login/").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Cookie", "csrftoken=" + csrf);
            post.setRequestProperty("X-CSRFToken", csrf);
            try (OutputStream out = post.getOutputStream()) {
                out.write("email=asha%40example.com&password=secret12".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, post.getResponseCode());
            prefs().edit()
                    .putString("userName", "asha@example.com").putString("userId", "1")
                    .putString("sessionid", cookie(post, "sessionid"))
                    .putString("csrftoken", csrf).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String cookie(HttpURLConnection connection, String name) {
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            String value = connection.getHeaderField(i);
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && value.startsWith(name + "=")) {
                return value.substring(name.length() + 1).split(";")[0];
            }
        }
        throw new AssertionError("no cookie " + name);
    }

    /**
     * The app's preferences, where it keeps the session, the cart and the currency.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE);
    }

    /**
     * The view under the given one whose text is exactly the text, or null.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view under root whose text is exactly the text.
     */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
    }

    /**
     * The texts of the visible TextViews under the view, in layout order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Track Order from the drawer, fills it in and taps Track. */
    protected void track(MainActivity main, String id, String email) {
        click(main.findViewById(R.id.exList), "Track Order");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.email_id)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequests();
    }
}
