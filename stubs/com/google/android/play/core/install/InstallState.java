/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.install;

public interface InstallState {
    int installStatus();
}
