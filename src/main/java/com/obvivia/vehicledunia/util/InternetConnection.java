/*
 * Returns whether the active network is connected, and false when either the connectivity service
 * or an active network is missing.
 */
package com.obvivia.vehicledunia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checked before every request; callers show ProjectUtils.no_internet when it is false.
 */
public class InternetConnection {

    public static boolean checkConnection(Context context) {
        // Uses the application context, so a passed Activity is not held by the service lookup.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
