/*
 * Both added fields start as empty strings. toString prints them first and then nests the string
 * of the inherited fields.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

/**
 * 注册的请求：登录的username、password、category，加上name和staffId
 */
public class HttpRegisterReqBean extends HttpLoginReqBean {

    private String name = "";

    private String staffId = "";

    public HttpRegisterReqBean() {
    }

    /**
     * The argument order is username, password, name, category, which differs from the parent's
     * three-argument form. staffId is not taken here and stays empty until setStaffId is called.
     */
    public HttpRegisterReqBean(String username, String password, String name, String category) {
        super(username, password, category);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
                "name='" + name + '\'' +
                ", staffId='" + staffId + '\'' +
                ", " + super.toString() +
                '}';
    }
}
