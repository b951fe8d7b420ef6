package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInServer;

/**
 * Test support: the stand-in server on a free local port, with the app's server setting pointed at it (set before
 * Robolectric creates the application), and a way to wait for the app's asynchronous server calls.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("spotlight.server.url", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Seeds the server as another device would: POST a JSON array of rows to /sync/<table>. */
    public static void post(String table, String jsonArray) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("spotlight.server.url") + "/sync/" + table).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(jsonArray.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError("POST /sync/" + table + ": " + c.getResponseCode());
        c.getInputStream().close();
    }

    /** A Retrofit callback whose answer a test waits for (Retrofit answers on the main looper). */
    public static class Answer<T> implements Callback<T> {
        private final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void success(T t, Response response) {
            result.set(new Object[]{t});
        }

        @Override
        public void failure(RetrofitError error) {
            result.set(error);
        }

        @SuppressWarnings("unchecked")
        public T get() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Object r = result.get();
            if (r instanceof RetrofitError) throw (RetrofitError) r;
            if (r == null) throw new AssertionError("no answer from the server");
            return (T) ((Object[]) r)[0];
        }
    }
}
