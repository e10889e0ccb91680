/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
