/*
 * Request callbacks: onTaskDone receives the response text, while onError carries no detail.
 */
package com.mobile.androidapprecharge;

public interface OnTaskDoneListener {
    void onTaskDone(String responseData);

    void onError();
}
