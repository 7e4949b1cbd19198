/*
 * Request payload that pairs a username with a list of HttpUserExtraBean entries. Both values come
 * through the only constructor, and the setters replace them directly.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

import java.util.ArrayList;

public class HttpRelateBlindReqBean {

    private String username = "";


    private ArrayList<HttpUserExtraBean> relationBlind = new ArrayList<>();

    /**
     * Stores the caller's list reference as given, so the empty default is discarded and later
     * changes the caller makes to that list show up here.
     */
    public HttpRelateBlindReqBean(String username, ArrayList<HttpUserExtraBean> relationBlind) {
        this.username = username;
        this.relationBlind = relationBlind;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<HttpUserExtraBean> getRelationBlind() {
        return relationBlind;
    }

    public void setRelationBlind(ArrayList<HttpUserExtraBean> relationBlind) {
        this.relationBlind = relationBlind;
    }

    @Override
    public String toString() {
        // Wraps both the username and the list's own text form in single quotes.
        return "HttpRelateBlindReqBean{" +
                "username='" + username + '\'' +
                ", relationBlind='" + relationBlind + '\'' +
                '}';
    }
}
