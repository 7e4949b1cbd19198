/*
 * Carries only a username, empty by default; the one-argument constructor stores it as given, null
 * included.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpRelationInfoReqBean {

    private String username = "";

    /**
     * With this constructor the username stays an empty string until setUsername is called.
     */
    public HttpRelationInfoReqBean() {
    }

    public HttpRelationInfoReqBean(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "HttpRelationInfoReqBean{" +
                "username='" + username + '\'' +
                '}';
    }
}
