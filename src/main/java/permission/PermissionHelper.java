/*
 * Wraps one activity's runtime-permission flow. request splits the asked permissions into those
 * already granted, which are reported at once, and missing ones, which go to the system dialog
 * under REQUEST_CODE and are remembered in lastRequested. The activity must pass on its
 * onRequestPermissionsResult and onActivityResult calls. Because getInstance and with build a
 * fresh helper each time, the activity must keep and reuse the helper that made the request, or
 * lastRequested is empty on return from settings. Reports reach the activity only if it implements
 * PermissionCallbacks; otherwise they are skipped.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import permissioncallback.PermissionCallbacks;

/**
 * Runtime permissions for one activity. Requests go through ActivityCompat; the activity forwards
 * onRequestPermissionsResult and onActivityResult here, and the outcome reaches the activity
 * through PermissionCallbacks when it implements them.
 */
public class PermissionHelper {

    /**
     * Distinct codes tell apart results coming back from the permission dialog, the app settings
     * page and the overlay page.
     */
    public static final int REQUEST_CODE = 0x1024;
    public static final int SETTINGS_REQUEST_CODE = 0x1025;
    public static final int OVERLAY_REQUEST_CODE = 0x1026;

    private final Activity activity;
    /**
     * Starts empty, so returning from settings before any dialog was shown reports nothing.
     */
    private String[] lastRequested = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper getInstance(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission given is granted; with none given, whether the app may draw over
     * other apps (the float window's permission, granted below API 23).
     */
    public boolean isGranted(String... permissions) {
        if (permissions.length == 0) {
            // Below API 23 the overlay permission is granted at install, so no runtime check is
            // made.
            return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
        }
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for a permission (String) or several (String[]); the ones already granted are reported
     * at once and only the others are requested. The overlay permission opens its system page.
     */
    public void request(Object permissions) {
        // equals matches only a single String argument, so an overlay permission inside a String[]
        // takes the normal dialog path.
        if (Build.VERSION.SDK_INT >= 23 && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions)) {
            // Granted only on the system's "display over other apps" page.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null)), OVERLAY_REQUEST_CODE);
            return;
        }
        // Any argument other than a String or a String[] fails this cast with ClassCastException.
        String[] asked = permissions instanceof String[] ? (String[]) permissions : new String[]{(String) permissions};
        List<String> missing = new ArrayList<>();
        for (String permission : asked) {
            if (hasPermission(permission)) {
                if (callbacks() != null) callbacks().onPermissionPreGranted(permission);
            } else {
                missing.add(permission);
            }
        }
        // With two permissions both already granted, the activity gets two onPermissionPreGranted
        // calls, then one onNoPermissionNeeded, and no dialog appears.
        if (missing.isEmpty()) {
            if (callbacks() != null) callbacks().onNoPermissionNeeded();
            return;
        }
        // Only the missing permissions are stored, so a later return from settings checks just
        // those.
        lastRequested = missing.toArray(new String[0]);
        ActivityCompat.requestPermissions(activity, lastRequested, REQUEST_CODE);
    }

    public void requestPermission(Object permissions) {
        request(permissions);
    }

    public void requestPermissions(Object permissions) {
        request(permissions);
    }

    public void requestPermissionAgain(String permission) {
        request(permission);
    }

    /**
     * Opens the app's system settings page, where a permission declined for good can be granted.
     */
    public void requestSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another request code are ignored, as is everything when the activity
        // takes no callbacks.
        if (requestCode != REQUEST_CODE || callbacks() == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> declined = new ArrayList<>();
        // Bounding the loop by both arrays tolerates mismatched lengths; empty arrays produce no
        // callbacks at all.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                declined.add(permissions[i]);
            }
        }
        // Granted and declined permissions are reported as two batches, granted first, and one
        // result can trigger both.
        if (!granted.isEmpty()) {
            callbacks().onPermissionGranted(granted.toArray(new String[0]));
        }
        if (!declined.isEmpty()) {
            callbacks().onPermissionDeclined(declined.toArray(new String[0]));
            for (String permission : declined) {
                // If the system would still show a rationale, the permission is reported as
                // needing explanation; otherwise, for example after a don't-ask-again denial, it
                // counts as really declined, which is the case requestSettings serves.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    callbacks().onPermissionNeedExplanation(permission);
                } else {
                    callbacks().onPermissionReallyDeclined(permission);
                }
            }
        }
    }

    /**
     * Back from the settings page: reports the permissions asked last that are granted now. Back
     * from the overlay page: reports the overlay permission granted or declined.
     */
    public void onActivityForResult(int requestCode) {
        // isGranted with no arguments checks the overlay permission.
        if (requestCode == OVERLAY_REQUEST_CODE && callbacks() != null) {
            String[] overlay = {Manifest.permission.SYSTEM_ALERT_WINDOW};
            if (isGranted()) {
                callbacks().onPermissionGranted(overlay);
            } else {
                callbacks().onPermissionDeclined(overlay);
            }
            return;
        }
        // Below API 23 permissions come from install, so nothing is re-checked; from settings only
        // newly granted permissions are ever reported.
        if (requestCode != SETTINGS_REQUEST_CODE || callbacks() == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> granted = new ArrayList<>();
        for (String permission : lastRequested) {
            if (hasPermission(permission)) granted.add(permission);
        }
        if (!granted.isEmpty()) {
            callbacks().onPermissionGranted(granted.toArray(new String[0]));
        }
    }

    /**
     * The activity itself is the only receiver; no separate listener can be registered.
     */
    private PermissionCallbacks callbacks() {
        return activity instanceof PermissionCallbacks ? (PermissionCallbacks) activity : null;
    }
}
