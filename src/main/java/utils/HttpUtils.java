/*
 * Sends GET, JSON POST and download requests through one shared OkHttpClient, each enqueued so the
 * network work runs on OkHttp's threads. getAsync and postAsync build a request and share enqueue,
 * which reads the body as text and routes it to onSuccess or, through postFailure, to onFailure.
 * downloadFile streams the body to disk in its own callback. Every listener call goes through
 * post, which hands it to the main looper.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.HttpListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP requests on OkHttp. Every result reaches the listener on the UI thread with the request's
 * tag; a failed connection or a non-2xx answer is onFailure.
 */
public class HttpUtils {
    private static HttpUtils instance;
    /**
     * One client serves every request, so all calls share its connection pool and settings.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void getAsync(String tag, String url, Activity activity, HttpListener listener) {
        Request request = new Request.Builder().url(url).build();
        enqueue(tag, request, listener);
    }

    public void postAsync(String tag, String url, String jsonBody, Context context, HttpListener listener) {
        // The body is sent exactly as passed, labelled as UTF-8 JSON; its content is not checked
        // here.
        RequestBody body = RequestBody.create(jsonBody, MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(url).post(body).build();
        enqueue(tag, request, listener);
    }

    private void enqueue(final String tag, Request request, final HttpListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(tag, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it here on OkHttp's thread, so the
                // runnable below only carries finished text to the UI thread.
                final String text = response.body().string();
                // Codes such as 404 or 500 report onFailure, and the text read above is dropped.
                if (!response.isSuccessful()) {
                    postFailure(tag, listener);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(tag, text);
                    }
                });
            }
        });
    }

    /**
     * Saves the file as getSavePath(context, deviceId)/fileName, reporting each new percent while
     * the size is known, then downloadSuccess with the file's path.
     */
    public void downloadFile(final String tag, final String deviceId, String url, final String fileName, final Context context, final HttpListener listener) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postFailure(tag, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The path is built before the status check, so getSavePath creates the device
                // directory even when the answer fails.
                final File file = new File(CommonUtils.getSavePath(context, deviceId), fileName);
                // try-with-resources closes the body on every path, the early return for a non-2xx
                // answer included.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        postFailure(tag, listener);
                        return;
                    }
                    // contentLength is -1 when the server sends no length; total > 0 then fails,
                    // no progress is reported and only success comes at the end.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // Multiplying before dividing keeps precision in long: with total
                                // 50000 and done 16384, 1638400 / 50000 gives 32; dividing first
                                // would give 0 until the end.
                                final int percent = (int) (done * 100 / total);
                                // Several reads often fall in the same percent; only a change
                                // posts a callback, so the UI thread gets one per percent value.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.downloadProgress(tag, percent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Posted after both streams are closed, so the file is complete when
                    // downloadSuccess runs.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.downloadSuccess(tag, file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error part-way reports onFailure and leaves the partial file
                    // on disk.
                    postFailure(tag, listener);
                }
            }
        });
    }

    private void postFailure(final String tag, final HttpListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(tag);
            }
        });
    }

    private void post(Runnable runnable) {
        // Every Handler here feeds the same main queue, so runnables posted from one thread run in
        // order: progress values arrive before downloadSuccess.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
