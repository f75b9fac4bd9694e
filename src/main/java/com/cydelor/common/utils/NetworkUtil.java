/*
 * Reads the active network from ConnectivityManager: isNetworkAvailable answers whether it is
 * connected, and getNetworkType sorts it into a coarse int code. Both accept a null Context. They
 * answer false or 0 when the context, the service or a connected active network is missing. No
 * state is kept between calls.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // A network that is still connecting has a NetworkInfo but isConnected is false, so it
        // counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active connection: 4112 Wi-Fi, 4113 2G, 4114 3G, 4115 4G or newer; 0 when
     * there is none or it is of another kind.
     */
    public static int getNetworkType(Context context) {
        // A null context or a missing service falls through to a null info, and so to the same 0
        // as having no network.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is tested first, so a Wi-Fi network never reaches the subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4112;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4113;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 4114;
            // Any mobile subtype not listed above lands here. For example, NETWORK_TYPE_LTE and
            // NETWORK_TYPE_UNKNOWN both give 4115.
            default:
                return 4115;
        }
    }
}
