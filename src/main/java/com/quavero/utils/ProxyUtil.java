/*
 * Reports a proxy only when the http.proxyHost system property is non-empty and http.proxyPort
 * parses to a number other than -1. A missing or non-numeric port counts as no proxy, so a port of
 * "abc" gives false.
 */
package com.quavero.utils;

import android.content.Context;
import android.text.TextUtils;

/** Whether the network goes through an HTTP proxy (media then can't use UDP). */
public class ProxyUtil {

    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        int proxyPort;
        try {
            proxyPort = Integer.parseInt(port != null ? port : "-1");
        } catch (NumberFormatException e) {
            proxyPort = -1;
        }
        return !TextUtils.isEmpty(host) && proxyPort != -1;
    }
}
