/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
