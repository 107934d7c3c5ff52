package com.norrelio.util;

/**
 * A point on a sphere, given in degrees. boundingCoordinates gives the box around a circle on
 * that sphere, so the web service can search by minimum and maximum latitude and longitude.
 */
public class GeoLocation {

    private static final double MIN_LAT = Math.toRadians(-90d);
    private static final double MAX_LAT = Math.toRadians(90d);
    private static final double MIN_LON = Math.toRadians(-180d);
    private static final double MAX_LON = Math.toRadians(180d);

    private final double degLat;
    private final double degLon;
    private final double radLat;
    private final double radLon;

    private GeoLocation(double degLat, double degLon, double radLat, double radLon) {
        this.degLat = degLat;
        this.degLon = degLon;
        this.radLat = radLat;
        this.radLon = radLon;
    }

    /**
     * The degrees are kept as given, so they read back unchanged.
     */
    public static GeoLocation fromDegrees(double latitude, double longitude) {
        return new GeoLocation(latitude, longitude, Math.toRadians(latitude), Math.toRadians(longitude));
    }

    private static GeoLocation fromRadians(double latitude, double longitude) {
        return new GeoLocation(Math.toDegrees(latitude), Math.toDegrees(longitude), latitude, longitude);
    }

    public double getLatitudeInDegrees() {
        return degLat;
    }

    public double getLongitudeInDegrees() {
        return degLon;
    }

    /**
     * Returns {min corner, max corner} of the box holding every point within distance of this one
     * on a sphere of the given radius (both in the same unit). When the circle reaches a pole the
     * latitude is clamped to ±90 and the longitude covers -180..180. Across the antimeridian the
     * longitudes wrap, so the minimum longitude is then greater than the maximum.
     */
    public GeoLocation[] boundingCoordinates(double distance, double radius) {
        // angular distance of the circle in radians
        double radDist = distance / radius;
        double minLat = radLat - radDist;
        double maxLat = radLat + radDist;
        double minLon;
        double maxLon;
        if (minLat > MIN_LAT && maxLat < MAX_LAT) {
            double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
            minLon = radLon - deltaLon;
            if (minLon < MIN_LON) minLon += 2d * Math.PI;
            maxLon = radLon + deltaLon;
            if (maxLon > MAX_LON) maxLon -= 2d * Math.PI;
        } else {
            // a pole is inside the circle
            minLat = Math.max(minLat, MIN_LAT);
            maxLat = Math.min(maxLat, MAX_LAT);
            minLon = MIN_LON;
            maxLon = MAX_LON;
        }
        return new GeoLocation[]{fromRadians(minLat, minLon), fromRadians(maxLat, maxLon)};
    }
}
