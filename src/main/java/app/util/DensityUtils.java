/*
 * Converts between dp, sp and px using display metrics. A static block caches the application
 * context in appContext when the class is first loaded. Overloads without a Context read
 * appContext; the others read the given context. Every result adds 0.5 and then truncates to int.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.welvinor.module_base.utils.MyApplication;

public class DensityUtils {
    public static Context appContext = null;
    static {
        // Runs on first use of the class, so MyApplication.getInstance() must already return an
        // instance by then.
        appContext = MyApplication.getInstance().getApplicationContext();
    }


    public static int dpToPx(float dpValue) {
        // densityDpi/160 gives the scale. At 480 dpi it is 3.0, so 10.2 dp becomes 30.6 + 0.5 =
        // 31.1 and truncates to 31 px.
        float scale = appContext.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        float densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        return (int) (pxValue * 160f / densityDpi + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        final float scale = appContext.getResources().getDisplayMetrics().scaledDensity;
        return (int)(pxValue/scale + 0.5f);
    }

    public static int spToPx(float spValue) {
        // scaledDensity includes the user's font size setting, so sp results change with it.
        final float scale = appContext == null
                ? Resources.getSystem().getDisplayMetrics().scaledDensity
                : appContext.getResources().getDisplayMetrics().scaledDensity;

        return (int)(spValue * scale + 0.5f);
    }

    public static int dpToPx(float dpValue,Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(float pxValue,Context context) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (pxValue * 160f / densityDpi + 0.5f);
    }

    public static int pxToSp(float pxValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(pxValue/scale + 0.5f);
    }

    public static int spToPx(float spValue,Context context) {
        final float scale = context == null
                ? Resources.getSystem().getDisplayMetrics().scaledDensity
                : context.getResources().getDisplayMetrics().scaledDensity;

        return (int)(spValue * scale + 0.5f);
    }
}
