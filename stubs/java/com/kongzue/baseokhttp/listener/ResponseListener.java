// Stand-in for the BaseOkHttp library (not served): the request callback, run on the UI thread.
// error is null on success; otherwise response is null.
package com.kongzue.baseokhttp.listener;

public interface ResponseListener {
    void onResponse(String response, Exception error);
}
