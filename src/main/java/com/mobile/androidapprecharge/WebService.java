/*
 * Each execute call runs one request on a new plain thread. The thread opens a connection to url
 * and, when postData is present, writes it as a UTF-8 form body. It then reads the whole response
 * as text through ChangePwd2.getStringFromInputStream. Each listener call is posted to the main
 * looper, so callbacks may touch views.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends an HTTP request in the background and hands the answer to the listener on the main thread:
 * a GET, or with postData a form POST, which keeps passwords out of the URL.
 */
public class WebService {
    private final String url;
    private final String postData;
    private final OnTaskDoneListener listener;

    public WebService(Context context, String url, OnTaskDoneListener listener) {
        this(context, url, null, listener);
    }

    public WebService(Context context, String url, String postData, OnTaskDoneListener listener) {
        this.url = url;
        this.postData = postData;
        this.listener = listener;
    }

    public void execute() {
        // The handler is created on the calling thread but bound to the main looper, so callbacks
        // reach the UI thread whichever thread calls execute.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                // The three-argument constructor passes null postData, which leaves the request a
                // plain GET.
                if (postData != null) {
                    // setDoOutput must come before getOutputStream; for an HTTP URL, writing a
                    // body turns the GET into a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postData.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getInputStream sends the request if needed. HttpURLConnection throws here for a
                // 4xx or 5xx status, so such replies reach onError.
                try (InputStream stream = connection.getInputStream()) {
                    String responseData = ChangePwd2.getStringFromInputStream(stream);
                    // responseData is effectively final, so the posted lambda can capture it.
                    main.post(() -> listener.onTaskDone(responseData));
                }
            } catch (Exception e) {
                // Any exception from connecting, writing or reading is reported to onError on the
                // main thread.
                main.post(listener::onError);
            }
        }).start();
    }
}
