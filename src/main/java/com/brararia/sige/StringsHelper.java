/*
 * Caches four localized dialog texts in static fields, so code without an Activity at hand can
 * read them. LoadStrings must run before any reader, or the fields are still null.
 */
package com.brararia.sige;

import android.app.Activity;

/**
 * The texts that dialogs built in code read, loaded from the string resources.
 */
public class StringsHelper {
    public static String wifi_settings;
    public static String button_continue;
    public static String button_close;
    public static String wifi_disabled;

    /**
     * Each call rereads all four texts and replaces any earlier values.
     */
    public static void LoadStrings(Activity activity) {
        wifi_settings = activity.getString(R.string.wifi_settings);
        button_continue = activity.getString(R.string.button_continue);
        button_close = activity.getString(R.string.button_close);
        wifi_disabled = activity.getString(R.string.wifi_disabled);
    }
}
