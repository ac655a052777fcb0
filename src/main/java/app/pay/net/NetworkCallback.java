package app.pay.net;

/**
 * Answer of a PayHttpClient request, delivered on the main thread.
 */
public interface NetworkCallback {
    /**
     * Runs on the main thread after the request's thread posts it. It is called once per request,
     * and onFailure is not called for that request.
     */
    void onResponse(String response);

    /**
     * Receives any exception from parsing the URL, connecting, writing the body or reading the
     * answer.
     */
    void onFailure(Exception e);
}
