/*
 * Holds only the two int counters that the login reply also carries, servePerson and serveTime.
 * Both are 0 by default, and the setters store values as given.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpUserInfoRplyBean {

    private int servePerson = 0;

    private int serveTime = 0;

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

    @Override
    public String toString() {
        return "HttpUserInfoRplyBean{" +
                "servePerson=" + servePerson +
                ", serveTime=" + serveTime +
                '}';
    }
}
