/*
 * Reports the connectivity state of the application context through ConnectivityManager's
 * deprecated NetworkInfo API, hence the warning suppressions. getNetworkType maps the active
 * network onto the NetworkType enum and sends mobile connections through getMobileType.
 * getMobileType groups telephony subtype codes into generations and falls back to subtype names.
 * Every call reads the system services afresh, so nothing is cached between calls.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.welvinor.module_base.utils.MyApplication;

/**
 * Network state of the application context (MyApplication.getInstance()).
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_NONE,
        NETWORK_WIFI,
        NETWORK_ETHERNET,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        /**
         * Mobile data whose generation is not recognised (including 5G).
         */
        NETWORK_MOBILE,
        NETWORK_UNKNOWN
    }

    public NetworkUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so callers test only for
        // null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True if there is an active, connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active network; NETWORK_NONE when not connected.
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected counts as none,
        // consistent with isNetworkAvailable.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Both the subtype code and its name are passed, so a code that is not recognised
                // can still be classified by name.
                return getMobileType(info.getSubtype(), info.getSubtypeName());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkType getMobileType(int subtype, String subtypeName) {
        switch (subtype) {
            // These codes are grouped as 2G; any code not listed in the cases below falls through
            // to the name check in the default branch.
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is grouped with LTE as 4G.
                return NetworkType.NETWORK_4G;
            default:
                // Some Chinese carriers report 3G technologies only by name.
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName)
                        || "WCDMA".equalsIgnoreCase(subtypeName)
                        || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    // The comparison ignores case, so "wcdma" qualifies too; a null name simply
                    // fails all three tests.
                    return NetworkType.NETWORK_3G;
                }
                // Anything recognised neither by code nor by name is reported as generic mobile
                // data.
                return NetworkType.NETWORK_MOBILE;
        }
    }

    /**
     * The registered mobile operator's name, e.g. "中国移动"; "" if unknown or there is no SIM.
     */
    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Either a missing service or a null name yields "", so callers never receive null.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
