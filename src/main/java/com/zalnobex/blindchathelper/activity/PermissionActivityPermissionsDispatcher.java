/*
 * Checks and requests camera, audio-recording and external-storage permissions for
 * PermissionActivity, then calls back into it. allowPermissionWithPermissionCheck either calls
 * allowPermission at once or asks the system. The activity must pass its
 * onRequestPermissionsResult here so the answer reaches allowPermission or deniedPermission.
 */
package com.zalnobex.blindchathelper.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PermissionActivityPermissionsDispatcher {

    private static final int REQUEST_ALLOWPERMISSION = 0;

    private static final String[] PERMISSION_ALLOWPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionActivityPermissionsDispatcher() {
    }

    static void allowPermissionWithPermissionCheck(@NonNull PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ALLOWPERMISSION)) {
            target.allowPermission();
        } else {
            // The literal 0 equals REQUEST_ALLOWPERMISSION, which is how
            // onRequestPermissionsResult matches the answer to this request.
            ActivityCompat.requestPermissions(target, PERMISSION_ALLOWPERMISSION, 0);
        }
    }

    static void onRequestPermissionsResult(@NonNull PermissionActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ALLOWPERMISSION:
                // Every grant result must be granted for allowPermission; a single denial sends
                // the activity to deniedPermission.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.allowPermission();
                } else {
                    target.deniedPermission();
                }
                break;

            default:
                break;
        }
    }
}
