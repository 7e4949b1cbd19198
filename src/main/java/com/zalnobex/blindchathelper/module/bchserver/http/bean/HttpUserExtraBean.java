/*
 * One related user with username, nickname and remark, each an empty string by default.
 * HttpLoginRplyBean holds a list of these under relationBlind, and its toString prints each one
 * through the method below.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpUserExtraBean {

    private String username = "";

    private String nickname = "";

    private String remark = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "HttpUserExtraBean{" +
                "username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
