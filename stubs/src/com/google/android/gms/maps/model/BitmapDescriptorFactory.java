/* Stand-in for the Google Maps SDK's BitmapDescriptorFactory. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Id 0 names no resource, so it fails as an image that cannot be loaded would. */
    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("No image resource with id 0");
        }
        return new BitmapDescriptor();
    }
}
