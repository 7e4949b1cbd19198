/*
 * Immutable event that carries two independent switches: one for volunteer requests and one for
 * family requests. The constructor takes them in that order and they never change afterwards.
 */
package com.zalnobex.blindchathelper.utils.event.type;

public class UserRequestMonitorEvent {

    private final boolean volunteerMonitorRequest;
    private final boolean familyMonitorRequest;

    public UserRequestMonitorEvent(boolean volunteerMonitorRequest, boolean familyMonitorRequest) {
        this.volunteerMonitorRequest = volunteerMonitorRequest;
        this.familyMonitorRequest = familyMonitorRequest;
    }

    public boolean isVolunteerMonitorRequest() {
        return volunteerMonitorRequest;
    }

    public boolean isFamilyMonitorRequest() {
        return familyMonitorRequest;
    }
}
