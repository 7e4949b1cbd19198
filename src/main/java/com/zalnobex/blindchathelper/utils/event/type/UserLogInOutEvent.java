/*
 * Immutable event that carries a single login flag, fixed when it is constructed.
 */
package com.zalnobex.blindchathelper.utils.event.type;

public class UserLogInOutEvent {

    private final boolean login;

    public UserLogInOutEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
