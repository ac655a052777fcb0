/*
 * Sends one JSON POST per request call on a new thread and hands the reply body or the exception
 * back on the activity's UI thread, so callers never block and never get a callback off the main
 * thread. request only schedules the work; post does the blocking part: it may swap the origin for
 * the pay.gateway property, writes the UTF-8 body and reads the whole reply. The property is read
 * on every call, so setting or clearing it takes effect on the next request.
 */
package app.pay.net;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to the gateway off the main thread and calls back on the main thread.
 * <p>
 * When the system property "pay.gateway" (e.g. http://127.0.0.1:8080) is set, the request goes to
 * that origin with the URL's own path; unset, to the URL as it is.
 */
public final class PayHttpClient {
    /**
     * Read by post on each request; the tests set it to the origin of their local gateway server.
     */
    public static final String GATEWAY_PROPERTY = "pay.gateway";

    private PayHttpClient() {
    }

    public static void request(final Activity activity, final String url, final String body, final NetworkCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception lands in the catch below and goes to onFailure, including an
                    // error status of 400 or above, which makes getInputStream throw.
                    final String response = post(url, body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(String url, String body) throws Exception {
        URL target = new URL(url);
        String gateway = System.getProperty(GATEWAY_PROPERTY);
        if (gateway != null && !gateway.isEmpty()) {
            // getFile keeps the path and query but drops the host and fragment, so a file of
            // /gateway/v2/api?x=1 is sent unchanged to the gateway origin.
            target = new URL(new URL(gateway), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Reads 4096-byte chunks until end of stream, so a reply of any length is
                // collected whole before it is decoded.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    response.write(chunk, 0, n);
                }
            }
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
