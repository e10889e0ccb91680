/*
 * getInstance lazily creates one shared CustomProgress. Its showProgress opens an indeterminate
 * ProgressDialog with no title and stores it. hideProgress dismisses that dialog and clears the
 * reference, so a second hide does nothing.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time. */
public class CustomProgress {
    private static CustomProgress customProgress;
    private ProgressDialog dialog;

    public static CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        dialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
