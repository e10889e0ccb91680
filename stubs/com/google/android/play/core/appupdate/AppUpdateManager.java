/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/** No store is reachable here: it answers "no update available" unless a test calls setUpdateAvailability. */
public class AppUpdateManager {
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    /** For tests: what the store answers from now on. */
    public static void setUpdateAvailability(int availability) {
        updateAvailability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailability));
    }

    /** Opens the store's page of this app for result, as the update screen. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, store), requestCode);
        return true;
    }
}
