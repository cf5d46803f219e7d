package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    /**
     * Last connectivity state seen by the connectivity receivers; null until the first event.
     */
    public static Boolean connexion = null;

    /**
     * False when there is no active network or it is not yet connected. Reading it needs the
     * network-state permission.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
