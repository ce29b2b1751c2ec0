/*
 * Static helpers that fetch the system Vibrator from the given context and start either a single
 * vibration or a pattern.
 */
package util.feedback;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动类
 */
public class VibratorUtils {


    /**
     * 调用这个API需要在AndroidManifest.xml声明权限
     * <uses-permission android:name="android.permission.VIBRATE"/>
     *
     * @param context       Context
     * @param milliseconds  震动milliseconds毫秒
     */
    public static void vibrate2(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 定义震动模式
     * 静止为0，振动为1，单位是毫秒
     */
    public static void vibratePattern(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Pattern entries alternate off and on durations, starting with off. Repeat index 1 loops
        // from the second entry, and -1 plays the pattern once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
