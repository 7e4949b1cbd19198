/*
 * Carries a server-reported failure as an unchecked exception, holding the status string, a
 * message and a numeric code derived from the status; HttpExceptionEngine reads the status and
 * message to build an HttpApiException.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import android.text.TextUtils;

import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseHeader;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpServerError;

/**服务器的错误
 *
 */

public class HttpCtException extends RuntimeException{

    private String statue;
    private String msg;
    private int code;
    public HttpCtException(HttpResponseHeader header){
        // If the header has an empty result message, a tip looked up from HttpServerError by
        // status is used instead.
        this.msg = TextUtils.isEmpty(header.getResultMsg())?
                HttpServerError.getErrorTips(header.getStatus()):header.getResultMsg();
        this.statue = header.getStatus();
        code = 0;
        try{
            // The code stays 0 when the status is not numeric, for example "abc"; the two-argument
            // constructor never sets it, so it also leaves code at 0.
            code = Integer.parseInt(statue);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public HttpCtException(String statue, String msg) {
        this.statue = statue;
        this.msg = msg;
    }

    public String getStatue() {
        return statue;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
