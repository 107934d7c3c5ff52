/* Stand-in for the Google Maps SDK's GoogleMap: keeps markers, camera, padding and listeners; draws nothing. */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera changes take effect at once: each fires the camera-move listener, and an animation's
 * callback then gets onFinish.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** How far from a marker's point, in pixels, a tap still hits it. */
    private static final int TOUCH_SLOP = 48;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** The view whose size the projection uses. */
    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private final Rect padding = new Rect();
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A snapshot: it does not follow later camera moves. */
    public Projection getProjection() {
        boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
        int width = laidOut ? view.getWidth() : 1080;
        int height = laidOut ? view.getHeight() : 1920;
        return new Projection(camera, new Rect(padding.left, padding.top,
                width - padding.right, height - padding.bottom));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    /** There is no location layer to draw. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** There is only the plain view. */
    public void setMapType(int type) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * A tap on the view: it hits the top marker (highest z-index, then newest) near the point, or
     * else the map. Unless the marker listener consumes it, a marker tap centres the camera on it.
     */
    void tap(Point point) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            Point at = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(at.x - point.x) <= TOUCH_SLOP && Math.abs(at.y - point.y) <= TOUCH_SLOP
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit == null) {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(projection.fromScreenLocation(point));
            }
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            moveCamera(new CameraUpdate(hit.getPosition(), camera.zoom));
        }
    }
}
