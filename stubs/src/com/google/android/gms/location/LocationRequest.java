/* Stand-in for Google Play services' LocationRequest. */
package com.google.android.gms.location;

/** Only the interval reaches the stand-in client; the device decides the rest. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
