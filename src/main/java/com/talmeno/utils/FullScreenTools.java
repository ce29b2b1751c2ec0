/*
 * Asks one vendor's own API per method whether the display has a notch. Reflection is used where
 * the vendor class is absent from the platform, and any failure counts as no notch.
 */
package com.talmeno.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Tells whether the screen has a notch, by the vendor's own means (Huawei, Oppo, Vivo). A device
 * of another vendor answers false.
 */
public class FullScreenTools {

    /**
     * Huawei: com.huawei.android.util.HwNotchSizeUtil.hasNotchInScreen().
     */
    public static boolean hasNotchInScreen(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored. A missing class
            // or method, or a null result failing to unbox, ends in the catch and gives false.
            return (Boolean) method.invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Oppo: the system feature com.oppo.feature.screen.heteromorphism.
     */
    public static boolean hasNotchInOppo(Context context) {
        // hasSystemFeature returns false wherever the feature is not declared, so no catch is
        // needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Vivo: android.util.FtFeature.isFeatureSupport(0x20).
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = feature.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(feature, 0x20);
        } catch (Exception e) {
            return false;
        }
    }
}
