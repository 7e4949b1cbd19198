/*
 * Declares permission name strings as constants, nested so callers write
 * Manifest.permission.RECEIVE_MSG.
 */
package com.zalnobex.blindchathelper;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG="com.zalnobex.blindchathelper.permission.RECEIVE_MSG";
        public static final String NOTIFICATIONS="com.zalnobex.permission.NOTIFICATIONS";

    }
}
