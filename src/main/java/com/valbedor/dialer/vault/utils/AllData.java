package com.valbedor.dialer.vault.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AllData {

    /** True when the active network is connected. */
    public static boolean HaveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The licence key handed to the billing processor. No key is assembled here: the billing
     * stand-in works without one and answers unpaid.
     */
    public static String getKey() {
        return null;
    }
}
