/*
 * Converts any Throwable from a request into an HttpApiException with a numeric code and a message
 * for display. The instanceof branches are tested in order, and the first match decides both
 * values.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

public class HttpExceptionEngine {

    // 对应HTTP的状态码
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    public static HttpApiException handleException(Throwable e) {
        HttpApiException ex;
        if (e instanceof HttpException) {
            //HTTP错误
            HttpException httpException = (HttpException) e;
            // Every HTTP error gets code 1003; the HTTP status itself is not kept as the code.
            ex = new HttpApiException(e, HttpError.HTTP_ERROR);
            // Every case falls through to default, so a 404 and a 503 both show "网络错误".
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ex.setDisplayMessage("网络错误");
                    break;
            }
            return ex;

        } else if (e instanceof HttpCtException) {//服务器错误
            HttpCtException resultException = (HttpCtException) e;
            // The code is the server status parsed as an integer, so this branch needs a numeric
            // status. For example, status "2005" gives code 2005 and the server message.
            ex = new HttpApiException(resultException, Integer.parseInt(resultException.getStatue()));
            ex.setDisplayMessage(resultException.getMsg());
            return ex;

        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //解析错误
            ex = new HttpApiException(e, HttpError.PARSE_ERROR);
            // Gson, org.json and android.net parse failures all collapse into code 1001 with the
            // same message.
            ex.setDisplayMessage("解析错误");//均视为解析错误
            return ex;

        } else if (e instanceof ConnectException) {
            //连接失败
            ex = new HttpApiException(e, HttpError.NETWORD_ERROR);
            ex.setDisplayMessage("连接服务器失败");
            return ex;

        } else if (e instanceof TimeoutException
                || e instanceof NetworkErrorException
                || e instanceof UnknownHostException) {
            //网络错误
            ex = new HttpApiException(e, HttpError.NETWORD_ERROR);
            ex.setDisplayMessage("网络异常");
            return ex;

        } else if (e instanceof SocketTimeoutException) {//连接超时
            // SocketTimeoutException is not a subclass of TimeoutException or ConnectException, so
            // the branches above do not catch it and it gets its own code, 1004.
            ex = new HttpApiException(e, HttpError.SOCKET_OUT_ERROR);
            ex.setDisplayMessage("请求超时");
            return ex;

        } else {
            //未知错误
            ex = new HttpApiException(e, HttpError.UNKNOWN);
            ex.setDisplayMessage("未知错误");
            return ex;
        }
    }
}
