/*
 * The outcomes PermissionHelper reports. Methods taking a single permission fire once per
 * permission, and methods taking an array fire once per batch of results.
 */
package permissioncallback;

import android.support.annotation.NonNull;

/**
 * Outcomes of a runtime-permission request made through permission.PermissionHelper.
 */
public interface PermissionCallbacks {

    void onNoPermissionNeeded();

    void onPermissionPreGranted(@NonNull String permission);

    void onPermissionNeedExplanation(@NonNull String permission);

    void onPermissionReallyDeclined(@NonNull String permission);

    void onPermissionGranted(@NonNull String[] permissions);

    void onPermissionDeclined(@NonNull String[] permissions);
}
