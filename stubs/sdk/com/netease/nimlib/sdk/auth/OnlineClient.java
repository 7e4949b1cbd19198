/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk.auth;

/** Another device logged in with the same account. */
public class OnlineClient {

    private final long loginTime;
    private final int clientType;
    private final String os;
    private boolean kicked;

    public OnlineClient(long loginTime, int clientType, String os) {
        this.loginTime = loginTime;
        this.clientType = clientType;
        this.os = os;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public int getClientType() {
        return clientType;
    }

    public String getOs() {
        return os;
    }

    public boolean isKicked() {
        return kicked;
    }

    public void kick() {
        kicked = true;
    }
}
