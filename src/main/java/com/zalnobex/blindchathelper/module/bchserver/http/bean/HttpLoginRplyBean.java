/*
 * Payload of a successful login; BchPublicHttpService.loginCommon types it inside
 * HttpResponseBody, and Gson parses it. It carries accid, token, ttTravelToken, nickname, name, a
 * list of HttpUserExtraBean under relationBlind, language, registerTime as a string, and the two
 * int counters servePerson and serveTime. Every field has a default of an empty string, an empty
 * list or 0. Because Gson runs the implicit no-argument constructor, a key missing from the
 * response keeps that default.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

import java.util.ArrayList;

public class HttpLoginRplyBean {

    private String accid = "";

    private String token = "";

    private String nickname = "";

    private String name = "";

    /**
     * Starts as an empty list, so callers can iterate it without a null check unless something
     * sets null.
     */
    private ArrayList<HttpUserExtraBean> relationBlind = new ArrayList<>();

    private String language = "";

    private String registerTime = "";

    private int servePerson = 0;

    private int serveTime = 0;

    private String ttTravelToken = "";

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this bean; the setter
     * likewise keeps the caller's list rather than a copy.
     */
    public ArrayList<HttpUserExtraBean> getRelationBlind() {
        return relationBlind;
    }

    public void setRelationBlind(ArrayList<HttpUserExtraBean> relationBlind) {
        this.relationBlind = relationBlind;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public int getServePerson() {
        return servePerson;
    }

    public void setServePerson(int servePerson) {
        this.servePerson = servePerson;
    }

    public int getServeTime() {
        return serveTime;
    }

    public void setServeTime(int serveTime) {
        this.serveTime = serveTime;
    }

    public String getTtTravelToken() {
        return ttTravelToken;
    }

    public void setTtTravelToken(String ttTravelToken) {
        this.ttTravelToken = ttTravelToken;
    }

    @Override
    public String toString() {
        // relationBlind is printed through each HttpUserExtraBean's own toString.
        return "HttpLoginRplyBean{" +
                "accid='" + accid + '\'' +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", name='" + name + '\'' +
                ", relationBlind=" + relationBlind +
                ", language='" + language + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", servePerson=" + servePerson +
                ", serveTime=" + serveTime +
                ", ttTravelToken='" + ttTravelToken + '\'' +
                '}';
    }
}
