/*
 * Single-instance enum that reports, via ContextCompat.checkSelfPermission, whether the app holds
 * the INTERNET permission.
 */
package p.haeg.mediation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public enum PermissionValidator {
    INSTANCE;

    public static PermissionValidator[] getAll() {
        // Builds a new array on each call, so changing it affects no other caller.
        return new PermissionValidator[]{INSTANCE};
    }

    public PermissionStatus getInternetPermissionStatus(@NonNull Context context) {
        // The returned status is exactly checkInternetPermission's result.
        PermissionStatus status = checkInternetPermission(context);
        PermissionStatus missingStatus = PermissionStatus.MISSING_INTERNET_PERMISSION;
        return status;
    }

    public PermissionStatus checkInternetPermission(@NonNull Context context) {
        // Any result other than PERMISSION_GRANTED is reported as MISSING_INTERNET_PERMISSION.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                ? PermissionStatus.HAVE_ALL_PERMISSIONS
                : PermissionStatus.MISSING_INTERNET_PERMISSION;
    }
}
