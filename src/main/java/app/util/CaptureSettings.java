/*
 * Keeps one process-wide, lazily created record of at most one dialog, so screenshot code can ask
 * which dialog to draw. setDialog replaces or clears the record and getCaptureOption reads it.
 * Both are synchronized on the instance. Because the reference is weak, the record can also empty
 * itself once the dialog is garbage-collected.
 */
package app.util;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Remembers the dialog currently open (BaseDialog registers and clears itself), so a screenshot
 * taken by ScreenUtils.takeScreenshot can include it.
 */
public class CaptureSettings {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * object.
     */
    private static volatile CaptureSettings instance;
    /**
     * Weak, so a dialog that is never dismissed does not keep its activity alive.
     */
    private WeakReference<Dialog> dialogRef;

    private CaptureSettings() {
    }

    public static CaptureSettings getInstance() {
        if (instance == null) {
            synchronized (CaptureSettings.class) {
                if (instance == null) {
                    instance = new CaptureSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the remembered dialog; null clears it.
     */
    public synchronized void setDialog(Dialog dialog) {
        dialogRef = dialog == null ? null : new WeakReference<Dialog>(dialog);
    }

    /**
     * The dialog to draw over the screenshot, or null if none is remembered or it is not showing.
     */
    public synchronized Dialog getCaptureOption() {
        Dialog dialog = dialogRef == null ? null : dialogRef.get();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
