/*
 * Checks and requests Android runtime permissions for an Activity. The isHave methods only read
 * the current grant state and never prompt. The check methods read it and, when a permission is
 * missing, call the matching request method and return false to show a system dialog was started.
 * Each request carries a code from PermissionConst, and the user's answer comes back later to the
 * Activity's onRequestPermissionsResult under that code, where the caller must finish the work. No
 * state is kept between calls.
 */
package com.zalnobex.common.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    /**
     * True only when both coarse and fine location are granted; either one alone gives false,
     * matching the pair that checkBlePermission asks for.
     */
    public static boolean isHaveBlePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHaveCameraPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks at the write permission alone; read access is not checked here, though
     * requestExternalStoragePermission asks for both.
     */
    public static boolean isHaveExternalStoragePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHaveAudioRecordPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHaveReadPhoneStatePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks CALL_PHONE, not READ_PHONE_STATE; the latter is covered by
     * isHaveReadPhoneStatePermission.
     */
    public static boolean isHaveCallPhoneStatePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks fine location alone, without the coarse check that isHaveBlePermission adds.
     */
    public static boolean isHaveFindLocationPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测蓝牙权限
     */
    public static boolean checkBlePermission(Activity activity) {
        // Each missing location permission gets its own request and code, one request a call: a
        // second one would be refused while the first is pending, so fine location is asked for
        // once coarse is granted. False means a request was sent, not that it was refused.
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestCoarseLocationPermission(activity);
        } else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestFindLocationPermission(activity);
        }

        return permissionState;
    }


    /**
     * 检测摄像头权限
     */
    public static boolean checkCameraPermission(Activity activity) {
        // Returns true at once when the camera is already granted; otherwise
        // requestCameraPermission starts the dialog and the answer arrives under REQUEST_CAMERA
        // (3).
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestCameraPermission(activity);
        }

        return permissionState;
    }

    /**
     * 检测外部存储权限
     */
    public static boolean checkExternalStoragePermission(Activity activity) {
        // Only the write permission decides the result; when it is missing,
        // requestExternalStoragePermission checks it again and asks for read and write together
        // under REQUEST_EXTERNAL_STORAGE.
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestExternalStoragePermission(activity);
        }

        return permissionState;
    }

    /**
     * 检测音频录制权限
     */
    public static boolean checktAudioRecordPermission(Activity activity) {
        // Same pattern as the camera check, with RECORD_AUDIO and REQUEST_RECORD_AUDIO.
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestAudioRecordPermission(activity);
        }

        return permissionState;
    }

    /**
     * 检测电话状态权限
     */
    public static boolean checkReadPhoneStatePermission(Activity activity) {
        // Same pattern for READ_PHONE_STATE; a false return means the dialog for
        // REQUEST_READ_PHONE_STATE was started during this call.
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestReadPhoneStatePermission(activity);
        }

        return permissionState;
    }

    /**
     * 检测电话拨打权限
     */
    public static boolean checkCallPhonePermission(Activity activity) {
        // Same pattern for CALL_PHONE under REQUEST_CALL_PHONE; the result reflects the state
        // before the request, so call again after the callback to see the new state.
        boolean permissionState = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionState = false;
            requestCallPhonePermission(activity);
        }
        return permissionState;
    }

    /**
     * Private, and within this class reached only from checkBlePermission. Both branches send the
     * same one-permission request under REQUEST_COARSE_LOCATION, so the rationale check only picks
     * the branch and no explanation is shown to the user here.
     */
    private static void requestCoarseLocationPermission(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PermissionConst.REQUEST_COARSE_LOCATION);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PermissionConst.REQUEST_COARSE_LOCATION);
        }
    }

    /**
     * Private counterpart for fine location, reached only once coarse is granted in
     * checkBlePermission. It uses REQUEST_FINE_LOCATION (1), so the callback can tell the two
     * location steps apart, and a callback handling code 0 can call checkBlePermission again to
     * reach this step.
     */
    private static void requestFindLocationPermission(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionConst.REQUEST_FINE_LOCATION);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionConst.REQUEST_FINE_LOCATION);
        }
    }

    /**
     * 文件读写权限
     */
    public static void requestExternalStoragePermission(Activity activity) {
        // Read and write are asked for in one dialog under one code, so onRequestPermissionsResult
        // gets two entries in its results array for REQUEST_EXTERNAL_STORAGE.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permsRequestCode = PermissionConst.REQUEST_EXTERNAL_STORAGE;
        // This method is public and can be called directly, so the write permission is checked
        // again here; when write is already granted nothing is requested, even if read is not.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, perms, permsRequestCode);
        }
    }

    /**
     * 申请录音权限
     */
    public static void requestAudioRecordPermission(Activity activity) {
        // Public, unlike the location requests; it sends the request without first checking the
        // grant, and both branches send the same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PermissionConst.REQUEST_RECORD_AUDIO);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PermissionConst.REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * 申请电话状态权限
     */
    public static void requestReadPhoneStatePermission(Activity activity) {
        // Both branches request READ_PHONE_STATE alone under REQUEST_READ_PHONE_STATE; no grant
        // check is made first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PermissionConst.REQUEST_READ_PHONE_STATE);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PermissionConst.REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * 申请摄像头权限
     */
    public static void requestCameraPermission(Activity activity) {
        // Same single-permission request for CAMERA under REQUEST_CAMERA; callers that must avoid
        // a dialog when the camera is already granted go through checkCameraPermission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PermissionConst.REQUEST_CAMERA);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PermissionConst.REQUEST_CAMERA);
        }
    }

    /**
     * 申请拨打电话权限
     */
    public static void requestCallPhonePermission(Activity activity) {
        // Asks for CALL_PHONE under REQUEST_CALL_PHONE (6), the last code in PermissionConst; a
        // new permission would need its own code there so results stay distinguishable.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PermissionConst.REQUEST_CALL_PHONE);

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PermissionConst.REQUEST_CALL_PHONE);
        }
    }

}
