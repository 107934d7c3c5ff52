/*
 * Shows one marker for a pet event on a map. onCreate reads the coordinates, animal id and event
 * type from the intent, picks a drawable named from the last two and requests the map
 * asynchronously. onMapReady places the marker, zooms to it and only then lets the back area close
 * the screen.
 */
package com.norrelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrelio.application.NorreLioApplication;

public class MapPointerActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private LinearLayout backArea;
    private int idEventType;
    private int idAnimal;
    /**
     * Resource id found by name; getIdentifier returns 0 when no drawable matches.
     */
    private int drawable;
    private double latitude;
    private double longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_pointer);
        backArea = (LinearLayout) findViewById(R.id.backArea);

        Intent intent = getIntent();
        // Missing extras default to 0, so absent coordinates put the marker at latitude 0,
        // longitude 0.
        latitude = intent.getDoubleExtra("latPetEvent", 0);
        longitude = intent.getDoubleExtra("lngPetEvent", 0);
        idEventType = intent.getIntExtra("idEventType", 0);
        idAnimal= intent.getIntExtra("idAnimal", 0);
        String transition = intent.getStringExtra("transition");
        Log.d("ADDPETEVENT", "onCreate: latPetEvent="+latitude);

        // Marker drawable chosen by animal and event type
        String strMarker = "ic_mkr_"+ idAnimal + "_"+ idEventType;
        // For example, idAnimal 2 and idEventType 1 give the name ic_mkr_2_1.
        drawable = getResources().getIdentifier(strMarker, "drawable", NorreLioApplication.PACKAGE_NAME);

        // The layout must declare the map fragment with id map; getMapAsync later calls onMapReady
        // on this activity.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map); mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng location = new LatLng(latitude,longitude);
        Log.d("MAPPOINTER", "onMapReady: latitude="+latitude+" longitude="+longitude);
        mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(drawable)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,15f));
        // The listener is attached only once the map is ready, so taps on the back area before
        // then do nothing.
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapPointerActivity.this.onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

}
