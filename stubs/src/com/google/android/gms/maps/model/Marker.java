/* Stand-in for the Google Maps SDK's Marker: a marker kept in its map's list. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Copies position, title and snippet from its options. Alpha and z-index are only stored, since
 * nothing is drawn; the z-index only picks which marker a tap hits.
 */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private float alpha = 1f;
    private float zIndex;
    /** The list of the map that holds this marker. */
    private final List<Marker> map;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
