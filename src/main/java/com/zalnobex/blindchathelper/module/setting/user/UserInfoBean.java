/*
 * Holds one user's account data as a mutable bean, with a getter and setter for each field. Every
 * string field starts as an empty string and every number starts at zero, so a new bean has no
 * null fields until a setter passes one in. clone returns a copy whose relation list is separate
 * from this one's. toString prints every field except password and token.
 */
package com.zalnobex.blindchathelper.module.setting.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The class implements Cloneable so that super.clone() in clone returns a copy instead of
 * throwing.
 */
public class UserInfoBean implements Cloneable {

    private String username = "";

    private String password = "";

    private String nickname = "";

    private String name = "";

    private String accid = "";

    private String token = "";

    private String idCard = "";

    private String sex = "";

    private String remark = "";

    /**
     * The list starts as an empty ArrayList. setRelationBlinds can replace it with any list,
     * including null, and clone allows for both.
     */
    private List<RelateBlindBean> relationBlinds = new ArrayList<>();

    private String language = "";

    private int category = 0;

    private String registerTime = "";

    private String ttTravelToken = "";

    private long tokenTime = 0;

    private int servePerson = 0;

    private int serveTime = 0;

    private boolean autoLogin = false;

    private long loginTime = 0;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<RelateBlindBean> getRelationBlinds() {
        return relationBlinds;
    }

    /**
     * The bean stores the caller's list itself, not a copy, so later changes the caller makes to
     * that list show up in this bean.
     */
    public void setRelationBlinds(List<RelateBlindBean> relationBlinds) {
        this.relationBlinds = relationBlinds;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getTtTravelToken() {
        return ttTravelToken;
    }

    public void setTtTravelToken(String ttTravelToken) {
        this.ttTravelToken = ttTravelToken;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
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

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    @Override
    public UserInfoBean clone() {
        UserInfoBean bean;
        try {
            // Object.clone copies each field shallowly, so at this point the new bean still points
            // at this bean's relation list.
            bean = (UserInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable. Wrapping the exception in
            // AssertionError means callers don't have to handle a checked exception.
            throw new AssertionError(e);
        }
        // The relation list is copied bean by bean, so the clone shares no mutable state.
        bean.relationBlinds = new ArrayList<>();
        // If this bean's list is null, the clone gets an empty list, not null.
        if (relationBlinds != null) {
            for (RelateBlindBean item : relationBlinds) {
                // clone() is called on each element, so the list must not hold null items. Each
                // RelateBlindBean's own clone decides how deep that item is copied.
                bean.relationBlinds.add(item.clone());
            }
        }
        return bean;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes; numbers, flags and the list are not. The
        // list prints through List.toString.
        return "UserInfoBean{" +
                "username='" + username + '\'' +
                                ", nickname='" + nickname + '\'' +
                ", name='" + name + '\'' +
                ", accid='" + accid + '\'' +
                                ", idCard='" + idCard + '\'' +
                ", sex='" + sex + '\'' +
                ", remark='" + remark + '\'' +
                ", relationBlinds=" + relationBlinds +
                ", language='" + language + '\'' +
                ", category=" + category +
                ", registerTime='" + registerTime + '\'' +
                ", ttTravelToken='" + ttTravelToken + '\'' +
                ", tokenTime=" + tokenTime +
                ", servePerson=" + servePerson +
                ", serveTime=" + serveTime +
                ", autoLogin=" + autoLogin +
                ", loginTime=" + loginTime +
                '}';
    }
}
