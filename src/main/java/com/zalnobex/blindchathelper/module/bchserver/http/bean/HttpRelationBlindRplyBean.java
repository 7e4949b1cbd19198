/*
 * Reply holder for a username, a count held in blindNum and a list of HttpUserExtraBean entries.
 * It is filled through setters, since only the implicit no-argument constructor exists. Fields
 * that are never set read back as an empty string, zero and an empty list, and no code here keeps
 * blindNum equal to the list size.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

import java.util.ArrayList;

public class HttpRelationBlindRplyBean {

    private String username = "";

    private int blindNum = 0;

    private ArrayList<HttpUserExtraBean> relationBlind = new ArrayList<>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getBlindNum() {
        return blindNum;
    }

    public void setBlindNum(int blindNum) {
        this.blindNum = blindNum;
    }

    public ArrayList<HttpUserExtraBean> getRelationBlind() {
        return relationBlind;
    }

    public void setRelationBlind(ArrayList<HttpUserExtraBean> relationBlind) {
        this.relationBlind = relationBlind;
    }

    @Override
    public String toString() {
        // Prints the count inside quotes but the list without them.
        return "HttpRelationBlindRplyBean{" +
                "username='" + username + '\'' +
                ", blindNum='" + blindNum + '\'' +
                ", relationBlind=" + relationBlind +
                '}';
    }
}
