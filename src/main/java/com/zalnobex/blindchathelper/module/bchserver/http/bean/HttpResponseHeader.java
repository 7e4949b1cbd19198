/*
 * Status and result message of a server reply, both empty strings by default.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpResponseHeader {

    private String status = "";

    private String resultMsg = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * HttpServerError.isSuccess alone decides which status strings count as success; this method
     * only passes the field on.
     */
    public boolean isSuccess() {
        return HttpServerError.isSuccess(status);
    }

    @Override
    public String toString() {
        return "HttpResponseHeader{" +
                "status='" + status + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
