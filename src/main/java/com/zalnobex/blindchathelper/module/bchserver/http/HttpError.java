/*
 * Numeric error codes for client-side failures, which HttpExceptionEngine assigns when the failure
 * has no server status of its own.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

public class HttpError {
    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 网络错误
     */
    public static final int NETWORD_ERROR = 1002;
    /**
     * 协议出错
     */
    public static final int HTTP_ERROR = 1003;
    /**
     * 连接超时
     */
    public static final int SOCKET_OUT_ERROR = 1004;
}
