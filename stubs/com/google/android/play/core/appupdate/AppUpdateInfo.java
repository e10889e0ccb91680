/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * Ignores appUpdateType, unlike Play Core, which answers per update type.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability != UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }
}
