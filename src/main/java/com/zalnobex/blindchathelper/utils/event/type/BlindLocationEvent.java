/*
 * Carries one location report: latitude, longitude, direction and the username it belongs to. All
 * four fields are final and set once by the constructor, so a posted event cannot change while
 * subscribers read it.
 */
package com.zalnobex.blindchathelper.utils.event.type;

public class BlindLocationEvent {

    private final double latitude;
    private final double longitude;
    private final double direction;
    private final String username;

    public BlindLocationEvent(double latitude, double longitude, double direction, String username) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.username = username;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDirection() {
        return direction;
    }

    public String getUsername() {
        return username;
    }
}
