package listener;

/**
 * Results of HTTP requests, each with the tag the request was made with. HttpUtils calls these on
 * the UI thread.
 */
public interface HttpListener {
    void onSuccess(String tag, String response);

    void onFailure(String tag);

    void downloadProgress(String tag, int progress);

    void downloadSuccess(String tag, String response);
}
