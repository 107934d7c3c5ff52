/* Stand-in for the Google Maps SDK's SupportMapFragment: a Fragment whose view is a stand-in MapView. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapView().getMapAsync(callback);
    }

    /** Made on first use, so the map is the same before and after the view exists. */
    private MapView mapView() {
        if (mapView == null) {
            mapView = new MapView(requireContext());
        }
        return mapView;
    }
}
