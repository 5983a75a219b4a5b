/*
 * Reads the active network from the application-wide ConnectivityManager; isNetworkAvailable is
 * built on getNetworkState, so both need BaseApplication.getInstance() to be set.
 */
package com.belrimex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrimex.application.BaseApplication;

public class NetworkUtils {

    /** 0 无网络，1 wifi，2 移动网络 */
    public static int getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isNetworkAvailable() {
        return getNetworkState() != 0;
    }
}
