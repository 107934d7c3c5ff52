/* Stand-in for the Google Maps SDK's Projection: a Web-Mercator snapshot of the camera. */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The world is 256 * 2^zoom pixels wide. The camera target sits at the centre of the view less
 * its padding, and the visible region is that padded area, as on the real map.
 */
public final class Projection {

    private static final double MAX_LAT = 85.05112878;

    private final double world;
    private final double targetX;
    private final double targetY;
    /** The view less its padding. */
    private final Rect area;

    Projection(CameraPosition camera, Rect area) {
        this.world = 256 * Math.pow(2, camera.zoom);
        this.targetX = x(camera.target.longitude);
        this.targetY = y(camera.target.latitude);
        this.area = area;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        // The nearest copy of the world, so points across the antimeridian stay close.
        dx -= world * Math.floor(dx / world + 0.5);
        double dy = y(location.latitude) - targetY;
        return new Point((int) Math.round(area.exactCenterX() + dx),
                (int) Math.round(area.exactCenterY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + point.x - area.exactCenterX();
        double y = targetY + point.y - area.exactCenterY();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))),
                x / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(
                fromScreenLocation(new Point(area.left, area.bottom)),
                fromScreenLocation(new Point(area.right, area.bottom)),
                fromScreenLocation(new Point(area.left, area.top)),
                fromScreenLocation(new Point(area.right, area.top)));
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
