/*
 * Identifies the device's vendor system build once per process. The constructor probes a fixed
 * list of system properties in order and keeps the first non-empty one; otherwise it falls back to
 * the build display string and the manufacturer. The cached name and version feed getUrlParam. The
 * two static checks read airplane mode and Wi-Fi state from the application context and share no
 * state with the singleton.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Detects the vendor ROM (MIUI, EMUI, ColorOS, ...) once and caches its name and version.
 */
public class DeviceInfo {
    /**
     * ROM name and the system property that holds its version, checked in order.
     */
    private static final String[][] ROM_PROPERTIES = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"MagicOS", "ro.build.version.magic"},
            {"ColorOS", "ro.build.version.opporom"},
            {"FuntouchOS", "ro.vivo.os.version"},
            {"SmartisanOS", "ro.smartisan.version"},
            {"OneUI", "ro.build.version.oneui"},
    };
    /**
     * volatile supports the double-checked locking in getInstance, so the property probing in the
     * constructor runs once.
     */
    private static volatile DeviceInfo instance;
    private String romName;
    private String romVersion;

    private DeviceInfo() {
        for (String[] rom : ROM_PROPERTIES) {
            // Order matters: a device that defines more than one of these keys is reported under
            // the earliest entry.
            String version = getSystemProperty(rom[1]);
            if (!TextUtils.isEmpty(version)) {
                romName = rom[0];
                romVersion = version;
                return;
            }
        }
        // Build.DISPLAY is guarded against null before toLowerCase, and the display string serves
        // as the version in both fallback cases.
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        if (display.toLowerCase().contains("flyme")) {
            romName = "Flyme";
        } else {
            romName = Build.MANUFACTURER;
        }
        romVersion = display;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public String getRomName() {
        return romName;
    }

    public String getRomVersion() {
        return romVersion;
    }

    /**
     * The ROM as a URL query value, e.g. "MIUI_V12" (URL-encoded).
     */
    public String getUrlParam() {
        // Name and version are joined with an underscore before encoding, so spaces or slashes in
        // either become percent escapes.
        return android.net.Uri.encode(romName + "_" + romVersion);
    }

    /**
     * True when airplane mode is on.
     */
    public static boolean isAirplaneModeOn() {
        android.content.Context ctx = com.welvinor.module_base.utils.MyApplication.getInstance();
        // The default of 0 makes a missing setting read as off.
        return android.provider.Settings.Global.getInt(ctx.getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True when Wi-Fi is switched on.
     */
    public static boolean isWifiEnabled() {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) com.welvinor.module_base.utils.MyApplication
                .getInstance().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        // getSystemService may return null, and that case counts as Wi-Fi disabled.
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; "" if unavailable.
     */
    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure, from a missing class to a refused call, collapses into the same empty
            // result.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
