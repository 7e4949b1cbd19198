/*
 * Holds one shared numeric constant used by code in the track module.
 */
package com.zalnobex.blindchathelper.module.track;

public class TrackConstants {

    /**
     * 轨迹服务ID。
     */
    public static final long SERVICE_ID = 40356;

}
