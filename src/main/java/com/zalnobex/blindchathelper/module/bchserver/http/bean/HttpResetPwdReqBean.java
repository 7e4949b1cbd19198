/*
 * Adds no fields or behaviour; both constructors pass straight through to the login request's.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

/**
 * 重置密码的请求：与登录相同的username、password、category
 */
public class HttpResetPwdReqBean extends HttpLoginReqBean {

    public HttpResetPwdReqBean() {
    }

    public HttpResetPwdReqBean(String username, String password, String category) {
        super(username, password, category);
    }
}
