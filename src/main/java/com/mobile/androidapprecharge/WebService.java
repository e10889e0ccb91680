package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Sends an HTTP GET in the background and hands the answer to the listener on the main thread. */
public class WebService {
    private final String url;
    private final OnTaskDoneListener listener;

    public WebService(Context context, String url, OnTaskDoneListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                String responseData = ChangePwd2.getStringFromInputStream(stream);
                main.post(() -> listener.onTaskDone(responseData));
            } catch (Exception e) {
                main.post(listener::onError);
            }
        }).start();
    }
}
