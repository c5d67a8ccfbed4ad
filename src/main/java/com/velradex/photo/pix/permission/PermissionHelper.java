/*
 * Two static entry points split the flow: requestStoragePermission checks both storage permissions
 * and either runs the callback at once or starts the system request, and handlePermissionResult is
 * fed the later answer. init must run before a denial so the toast can name the app. The request
 * code ties the two halves together, so results of other requests are ignored.
 */
package com.velradex.photo.pix.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Storage permission for the screens that read and save photos. onReady runs only when the
 * permission is already held; otherwise the system dialog is shown and the activity's
 * onRequestPermissionsResult hands the answer to handlePermissionResult.
 */
public class PermissionHelper {

    private static final int STORAGE_REQUEST_CODE = 1001;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String appName;

    public interface PermissionReadyCallback {
        void onReady();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void init(Activity activity, String name) {
        appName = name;
    }

    public static void requestStoragePermission(Activity activity, PermissionReadyCallback callback) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both permissions together as soon as one is missing; onReady is not
                // called on this path, so the caller continues from onGranted.
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
                return;
            }
        }
        callback.onReady();
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults, PermissionCallback callback) {
        if (requestCode != STORAGE_REQUEST_CODE) {
            return;
        }
        // An empty result array counts as denied, which is what an interrupted request delivers.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Every entry must be granted; one denied permission turns the whole result into a
            // denial.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            Toast.makeText(activity, appName + " needs storage access to open and save photos", Toast.LENGTH_LONG).show();
            callback.onDenied();
        }
    }
}
