package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpRegisterReqBean {

    private String username = "";

    private String password = "";

    private String name = "";

    private String category = "";

    private String staffId = "";

    public HttpRegisterReqBean() {
    }

    public HttpRegisterReqBean(String username, String password, String name, String category) {
        this.username = username;
        this.password = password;
        this.name = name;
        this.category = category;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    @Override
    public String toString() {
        return "HttpRegisterReqBean{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", staffId='" + staffId + '\'' +
                '}';
    }
}
