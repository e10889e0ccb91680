package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {
    /** The server's base URL, ending in "/": the setting DomailUrl in res/values/strings.xml. */
    public static String DomailUrl(Context context) {
        return context.getString(R.string.DomailUrl);
    }
}
