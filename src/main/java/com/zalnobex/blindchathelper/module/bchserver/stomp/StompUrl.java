/*
 * Holds the WebSocket endpoint and the STOMP destinations the client uses. The /user/queue paths
 * are subscribed to, and the /app paths are destinations for sends.
 */
package com.zalnobex.blindchathelper.module.bchserver.stomp;

public class StompUrl {

    /**
     * FamilyStompUtils builds its clients against this endpoint both on start and on every
     * reconnect.
     */
    public static final String SERVER_SOCKET_URI = "ws://im-server.example:9092/travelhelper/im/webServer/websocket";

    public static final String TEST_SERVER_SOCKET_URI = "ws://203.0.113.10:9092/travelhelper/im/webServer/websocket";

    public static final String FORMAL_SERVER_SOCKET_URI = "ws://im-server.example:9092/travelhelper/im/webServer/websocket";

    public static final String BLIND_ANSWER_RPLY_TOPIC_URI ="/user/queue/blind/busy";

    //SUBSCRIBE
    public static final String BLIND_LOCATION_URI ="/user/queue/blindLocation";

    //志愿者请求地址
    public static final String VOLUNTEER_REQUEST_TOPIC_URI ="/user/queue/volunteer/request";
    //志愿者响应地址
    public static final String VOLUNTEER_SEND_HELP_ANSWER_URI ="/app/volunteer/answer";

    //家人请求地址
    public static final String FAMILY_REQUEST_TOPIC_URI ="/user/queue/family/request";
    //家人响应地址
    public static final String FAMILY_SEND_HELP_ANSWER_URI ="/app/family/answer";

}
