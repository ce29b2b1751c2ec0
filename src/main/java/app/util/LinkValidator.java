/*
 * Validates and formats user-entered phone numbers and web links, using a precompiled pattern for
 * phones and android.net.Uri parsing for links. isValidPhone delegates to isMobile, and isLink
 * builds on isInvalidUrl.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Phone number checks and display.
 */
public class LinkValidator {
    /**
     * A mainland mobile number: 11 digits starting 13-19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public LinkValidator() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isMobile(String phone) {
        // The empty check also covers null before the matcher sees it. The anchors together with
        // matches require the whole string, so "+8613800000000" fails.
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }

    /**
     * Same as isMobile.
     */
    public static boolean isValidPhone(String phone) {
        return isMobile(phone);
    }

    /**
     * Masks the middle four digits of an 11-digit number as the server does ("138****1234").
     * Anything else is returned unchanged.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps characters 0-2 and 7-10, so "13812341234" gives "138****1234". The digits
        // themselves are not checked, so any 11-character string is masked.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * True for a link a WebView cannot load: empty, without a scheme, or http(s) without a host.
     */
    public static boolean isInvalidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        android.net.Uri uri = android.net.Uri.parse(url.trim());
        // A scheme alone is enough for a non-http link such as a "mailto:" one to pass; only
        // http(s) links also need a host.
        return uri.getScheme() == null
                || (android.webkit.URLUtil.isNetworkUrl(url) && TextUtils.isEmpty(uri.getHost()));
    }

    /**
     * True for an http(s) link with a host (a link a post can carry).
     */
    public static boolean isLink(String text) {
        // isInvalidUrl runs first, so text is known to be non-empty before trim is called.
        return !isInvalidUrl(text) && android.webkit.URLUtil.isNetworkUrl(text.trim());
    }
}
