/* Stand-in for the Google Maps SDK's BitmapDescriptor: the stand-in draws no icons. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
