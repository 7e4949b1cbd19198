/*
 * Request codes that PermissionUtils passes to ActivityCompat.requestPermissions, one per request,
 * with distinct values 0 to 6 so each result can be matched.
 */
package com.zalnobex.common.utils.permission;

public class PermissionConst {
    public static final int REQUEST_COARSE_LOCATION = 0;
    public static final int REQUEST_FINE_LOCATION = 1;
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_CAMERA = 3;
    public static final int REQUEST_READ_PHONE_STATE = 4;
    public static final int REQUEST_RECORD_AUDIO = 5;
    public static final int REQUEST_CALL_PHONE = 6;

}
