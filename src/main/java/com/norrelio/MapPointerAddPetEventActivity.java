/*
 * Lets the user choose a location for a new pet event by panning a map and taking the point at its
 * camera centre. onCreate reads the start coordinates, animal id and event type from the intent,
 * sets the marker image from a drawable named after the last two, and requests the map. onMapReady
 * centres the camera on the start point and wires the search area. Tapping that area returns the
 * camera target as latitude and longitude with RESULT_OK.
 */
package com.norrelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norrelio.application.NorreLioApplication;

public class MapPointerAddPetEventActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private LinearLayout searchArea;
    private int idEventType;
    private int idAnimal;
    private double latitude;
    private double longitude;
    private ImageView locationMarker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet_event_map_pointer);
        searchArea = (LinearLayout) findViewById(R.id.searchArea);

        Intent intent = getIntent();
        // Without these extras the camera starts at latitude 0, longitude 0, at zoom 15.
        latitude = intent.getDoubleExtra("latPetEvent", 0);
        longitude = intent.getDoubleExtra("lngPetEvent", 0);
        idEventType = intent.getIntExtra("idEventType", 0);
        idAnimal= intent.getIntExtra("idAnimal", 0);

        Log.d("ADDPETEVENT", "onCreate: latPetEvent="+latitude);

        locationMarker = (ImageView) findViewById(R.id.locationMarker);
        // For example, idAnimal 3 and idEventType 2 give ic_mkr_3_2; a name with no matching
        // drawable gives id 0.
        String strMarker = "ic_mkr_"+idAnimal+"_"+idEventType;
        int idResource = getResources().getIdentifier(strMarker,"drawable",NorreLioApplication.PACKAGE_NAME);
        locationMarker.setImageResource(idResource);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map); mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng location = new LatLng(latitude,longitude);
        Log.d("ADDPETEVENT", "onMapReady: latitude="+latitude+" longitude="+longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,15f));
        // Attached only after the map exists, since the tap reads mMap's camera position.
        searchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return the map center as the chosen location
                LatLng newLoc = mMap.getCameraPosition().target;
                latitude=newLoc.latitude;
                longitude=newLoc.longitude;
                Log.d("ADDPETEVENT", "onClick: MapPointer location="+newLoc.latitude+"-"+newLoc.longitude);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("latitude",latitude);
                returnIntent.putExtra("longitude",longitude);
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives both extras. Leaving with the plain back key sets no result, so the
                // caller gets RESULT_CANCELED.
                setResult(Activity.RESULT_OK,returnIntent);
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

}
