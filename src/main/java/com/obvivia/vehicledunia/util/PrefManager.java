package com.obvivia.vehicledunia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store for the session and payment flags. Every value is a String.
 */
public class PrefManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Callers dereference the result at once, so an unset key gives "" and never null.
     */
    public static String getString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
