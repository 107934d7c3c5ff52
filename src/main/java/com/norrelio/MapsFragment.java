/*
 * Shows pet events on a Google map with a horizontal paging list beneath it, and keeps the two in
 * step: tapping a marker scrolls the list to that event, and when the list comes to rest the
 * camera moves to the marker for that page. Once getMapAsync hands the map to onMapReady, setUpMap
 * centres on the device location and asks the presenter for events around it. The presenter
 * answers through showPetEvents, which fills the adapter and rebuilds the markers together with
 * the mMarkers and mItems lookup tables. Moving the camera reveals a search button that reloads
 * events for the visible area, and a filter dialog reads and writes filter_* values in default
 * shared preferences that both request builders use. The fragment forwards its lifecycle callbacks
 * to the embedded MapView.
 */
package com.norrelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.colorpicker.ColorPickerPalette;
import com.android.colorpicker.ColorPickerSwatch;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventsAdapter;
import com.norrelio.petevents.PetEventsMvp;
import com.norrelio.petevents.PetEventsPresenter;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.MapsUtils;
import com.norrelio.util.RecyclerViewPager;
import com.norrelio.util.ShowCaseViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's view and as its own map-ready, camera-move and marker-click listener;
 * the LocationListener callbacks below only log.
 */
public class MapsFragment extends Fragment implements PetEventsMvp.View,
        LocationListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {


    /**
     * Maps a map marker id to its position in the adapter. loadMarkers rebuilds it together with
     * mItems, so the two tables stay inverses of each other.
     */
    HashMap<String, Integer> mMarkers = new HashMap<String, Integer>();
    /**
     * Reverse of mMarkers: adapter position to marker. setupMarkerScroll reads it to find the
     * marker for the page the list settled on.
     */
    HashMap<Integer, Marker> mItems = new HashMap<Integer, Marker>();
    /**
     * Radius in metres from getRadius: half the shorter side of the visible region, capped.
     * setMapLocationData refreshes it.
     */
    double radiusRegionMts;
    /**
     * Request parameters for the load centred on the device location, filled by setWsParams.
     */
    HashMap<String, String> wsParams = new HashMap<>();
    /**
     * Request parameters for the visible-area search, filled by setWsParamsSearchArea from the
     * snapshot taken in setMapLocationData.
     */
    HashMap<String, String> wsParamsArea = new HashMap<>();
    /**
     * Camera target captured by setMapLocationData. The search click also passes it to
     * updatePlaces, so the user marker is redrawn there.
     */
    private LatLng lastMapLocation;
    /**
     * Visible region captured with lastMapLocation; getRadius and setWsParamsSearchArea both read
     * it.
     */
    VisibleRegion visibleRegion;
    float mZoomCamera;
    /**
     * Marker for the user's position and the only marker here with a title. onMarkerClick uses
     * that title to leave it to the map's default handling.
     */
    private Marker userMarker;
    Projection projection;
    /**
     * Default shared preferences holding the filter_* keys. The single editor is shared by
     * resetPreferences, setFilters and the date picker, and each of them ends with apply.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Marker marker;
    private View mFilterView;
    private TextView mTxtColorPicker;
    /**
     * Colour values (not ids) chosen in the palette. setColorPicker builds the list and setFilters
     * converts it to colour ids.
     */
    protected ArrayList<Integer> mSelectedColor;
    private ProgressBar progress;
    private ColorPickerPalette paletteColorPicker;
    private Context mContext;
    private String packageName;
    private View view;
    private View mSearchView;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private RecyclerViewPager mPetEventsList;
    private PetEventsAdapter mPetEventsAdapter;
    private PetEventsPresenter mPetEventsPresenter;
    private List<PetEvent> mPetEvents;
    LinearLayoutManager lLayout;
    /**
     * Copy of the firstStartMaps flag, read by firstStartSetup on its background thread.
     */
    public boolean isFirstStartMaps;
    MapView gMapView;
    public GoogleMap mMap;
    /**
     * Page index that setupMarkerScroll computes from the list's scroll offset.
     */
    Integer mkrPos;
    /**
     * Marker highlighted last. It is dimmed or lowered when scrolling or a tap chooses another
     * one.
     */
    Marker markerOff;
    /**
     * Marker for the page the list settled on. It keeps its previous value when the list has no
     * width yet.
     */
    Marker markerOn;
    Marker mkr;
    /**
     * Allocated with MAX_PLACES slots in setUpMap.
     */
    private Marker[] placeMarkers;
    private final int MAX_PLACES = 200;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
    private MarkerOptions[] places;
    private int veteImg;
    private int storeImg;
    private int userImg;
    private boolean _hasLoadedOnce = false;

    public MapsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = NorreLioApplication.PACKAGE_NAME;
        // The adapter starts empty and belongs to the fragment rather than the view, so it
        // survives view recreation; showPetEvents supplies its data.
        mPetEventsAdapter = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, true, false);
        // The presenter gets this fragment as its view, so results come back through the
        // PetEventsMvp.View callbacks below.
        mPetEventsPresenter= new PetEventsPresenter(DependencyProvider.providePetEventsRepository(getActivity()), this, 0);
        preferences = PreferenceManager.getDefaultSharedPreferences(NorreLioApplication.getContext());
        editor = preferences.edit();
        // The context the filter dialog uses for its spinner adapters and date picker.
        mContext = getActivity();
        // Clears every stored filter, so each new fragment instance starts unfiltered even though
        // the values live in shared preferences.
        resetPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        veteImg = R.drawable.petveticon;
        storeImg = R.drawable.petstoreicon;
        userImg = R.drawable.pinpersonimg;
        Bundle mapViewBundle = null;
        // Only the assignment belongs to this if. The MapView below is set up on every call, with
        // a null bundle on first creation.
        if(savedInstanceState!=null)
            mapViewBundle = savedInstanceState
                    .getBundle(MAPVIEW_BUNDLE_KEY);
            gMapView = view.findViewById(R.id.map);
            // The MapView must receive onCreate before any other forwarded lifecycle call.
            // getMapAsync later delivers the map to onMapReady.
            gMapView.onCreate(mapViewBundle);
            gMapView.getMapAsync(this);

        Log.d("markers", "onCreateView: antes de mPetEventList");
        mPetEventsList = (RecyclerViewPager) view.findViewById(R.id.petevents_list_map);
        mSearchView = view.findViewById(R.id.searchArea);
        mFilterView = view.findViewById(R.id.filterMap);
        progress = (ProgressBar) view.findViewById(R.id.progress_indicator);
        // The search button starts hidden and appears once the camera moves.
        showSearch(false);

        mFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A new dialog is built for every tap, so its controls always start from what
                // loadFilters restores.
                MaterialDialog dialog = new MaterialDialog.Builder(v.getContext()).title(R.string.title_activity_filtro)
                        .titleColorRes(R.color.darkPrimaryColor)
                        .positiveText(R.string.aplicar)
                        .negativeText(R.string.borrar_todo)
                        .customView(R.layout.filter_dialog, false).dividerColor(getResources().getColor(R.color.primaryColor))
                        .backgroundColorRes(R.color.petWhite)
                        .showListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {

                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Saves the dialog's choices, then runs the search listener
                                // directly so the visible area reloads with them. callOnClick
                                // works even while the button is hidden.
                                setFilters(dialog);

                                mSearchView.callOnClick();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clears all filters and reloads the visible area without them.
                                resetPreferences();

                                mSearchView.callOnClick();

                            }
                        })
                        .build();

                // Fills the dialog from the stored filters before it is shown. This also creates
                // mSelectedColor, which setFilters needs when the apply button is pressed.
                loadFilters(dialog);
                dialog.show();


            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before onMapReady there is no map to search; the stored filters apply to the
                // first load that setUpMap starts.
                if (mMap == null) {
                    return;
                }
                progress.setVisibility(View.VISIBLE);
                // Take the snapshot first, because setWsParamsSearchArea reads the lastMapLocation
                // and visibleRegion captured here.
                setMapLocationData();
                setWsParamsSearchArea();
                mPetEventsPresenter.loadPetEvents(true, wsParamsArea);
                Log.d("Search", "onClick: borra map");
                // Removes every marker, including the user marker. showPetEvents later adds event
                // markers through loadMarkers, and updatePlaces restores the user marker at the
                // searched camera target.
                mMap.clear();
                updatePlaces(lastMapLocation);

                // Stays hidden until the camera moves again.
                showSearch(false);
            }
        });

        lLayout = new LinearLayoutManager(getActivity());
        lLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        setUpPetEventsList(lLayout);
        firstStartSetup();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested bundle if one is already there. MapView state is written under
        // MAPVIEW_BUNDLE_KEY, which onCreateView reads back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        gMapView.onSaveInstanceState(mapViewBundle);



    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers with a title, such as the user marker, return false, so the map's default
        // handling (info window, centring) runs.
        if(marker.getTitle() != null){
            return false;
        }
        // The previous highlight is lowered before the lookup, so it drops back even when the
        // tapped marker turns out not to be an event marker.
        if (markerOff != null && markerOff != marker) {
            markerOff.setZIndex(0.0f);
        }
        // A marker that loadMarkers did not create has no index and also falls back to default
        // handling.
        if (mMarkers.get(marker.getId()) == null) {
            return false;
        }
        // Scrolls the list to the event's page. When that scroll goes idle, the list listener
        // calls setupMarkerScroll, which centres the camera on the marker.
        mPetEventsList.smoothScrollToPosition(mMarkers.get(marker.getId()));
        marker.setZIndex(20.0f);

        markerOff = marker;
        // Returning true suppresses the map's default info window and camera move for event
        // markers.
        return true;
    }

    private PetEventsAdapter.PetEventItemListener mItemListener =
            new PetEventsAdapter.PetEventItemListener() {

                @Override
                public void onPetEventClick(PetEvent clickedPetEvent, ImageView imgPetEvent) {

                    Intent detailIntent = new Intent(getActivity(), PetEventDetail.class);

                    int petEventId = clickedPetEvent.getIdEvent();
                    Bundle bundle = new Bundle();
                    // The event is sent as a Parcelable. Its ids and the shared image's transition
                    // name are also copied into the bundle for the detail screen.
                    bundle.putParcelable("petEvent", clickedPetEvent);
                    bundle.putInt("idEvent", clickedPetEvent.getIdEvent());
                    bundle.putInt("idPet", clickedPetEvent.getIdPet());
                    bundle.putString("transition", ViewCompat.getTransitionName(imgPetEvent));

                    detailIntent.putExtra("bundle", bundle);

                    // The shared-element transition uses the clicked image and its transition
                    // name, matching the name placed in the bundle.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(getActivity(),
                                    imgPetEvent,
                                    ViewCompat.getTransitionName(imgPetEvent));
                    startActivity(detailIntent, options.toBundle());
                }


            };

    private void setUpPetEventsList(LinearLayoutManager lLayout) {

        mPetEventsList.setHasFixedSize(true);
        mPetEventsList.setLayoutManager(lLayout);
        mPetEventsList.setLongClickable(true);
        mPetEventsList.setTriggerOffset(0.15f);
        mPetEventsList.setFlingFactor(0.25f);
        mPetEventsList.setAdapter(mPetEventsAdapter);

        mPetEventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                Log.d("pruebascroll", "onScrollStateChanged: ");

                // Only the idle state resyncs the map, so a fling moves the camera once, to the
                // page where the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {


                    Log.d("pruebascroll", "onScrollStateChanged: SCROLL_STATE_SETTLING");
                    setupMarkerScroll(recyclerView);
                }
            }
        });
    }

    /**
     * Highlights the marker for the page the list shows and centres the camera on it. It expects
     * mMap to be set, and is called from the scroll listener and from showPetEvents.
     */
    public void setupMarkerScroll(RecyclerView recyclerView) {

        // Read on each call because the projection changes with every camera move.
        projection = mMap.getProjection();

        Log.d("markers", "setupMarkerScroll: recyclerView.getWidth()="+recyclerView.getWidth()
                +" padleft="+recyclerView.getPaddingLeft()
                +" padright="+recyclerView.getPaddingRight());
        // Page width is the list width minus its side padding. Before layout this is zero, so the
        // index step is skipped rather than dividing by zero.
        if((recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight())>0) {

            // Integer division turns the offset into a page index. With width 1080 and 60 px
            // padding on each side a page is 960 px, so an offset of 1920 gives page 2 and 1500
            // gives page 1.
            mkrPos = recyclerView.computeHorizontalScrollOffset() / (recyclerView.getWidth()
                    - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());

            Log.d("pruebascroll", "onScrollStateChanged: childposition " + mkrPos);

            // Null when that index has no marker, for example after an empty result, which leaves
            // the camera where it is.
            markerOn = mItems.get(mkrPos);
            // The old highlight returns to the 0.8 alpha that loadMarkers gives every marker.
            if(markerOff != null && markerOff != markerOn) {
                markerOff.setAlpha(0.8f);
            }
        }

        if(markerOn !=null ) {
            // Converts the marker position to screen coordinates and back with the projection
            // captured above, then animates to that point at the zoomMap zoom.
            android.graphics.Point point = projection.toScreenLocation(markerOn.getPosition());
            android.graphics.Point newPoint = new android.graphics.Point(point.x, point.y);
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(projection.fromScreenLocation(newPoint),
                    getResources().getInteger(R.integer.zoomMap));
            Log.d("PLACES", "setUpMarkerscroll: pasa x zoom 15");
            // Z index 20 draws the selected marker above the others, which keep the default of 0.
            markerOn.setZIndex(20.0f);

            markerOn.setAlpha(1.0f);

            mMap.animateCamera(center);
            // Remembered so the next selection, by scroll or tap, can dim or lower it.
            markerOff = markerOn;
        }

    }

    /**
     * Each lifecycle callback in this class is forwarded to the MapView, which needs them to run
     * and release the map.
     */
    @Override
    public void onResume() {
        gMapView.onResume();
        super.onResume();
    }

    /**
     * The method argument is only logged.
     */
    private void setUpMapIfNeeded(String method) {

        Log.d("markers", "setUpMapIfNeeded: Entro con metodo="+method);
        // With the map present and fine location granted, setup runs directly. Otherwise the
        // MapView is resumed, the Maps SDK initialised, and setup runs only if MapsUtils.mapsReady
        // returns true.
        if (mMap != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            setUpMap();
        } else {
            Log.d("markers", "Después de preguntar si mmap es null");
            gMapView.onResume();
            try {
                // An initialisation failure is only printed, and the ready check below still runs.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(MapsUtils.mapsReady(getActivity())) {
                setUpMap();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setUpMap() {
        Log.d("markers", "setUpMap: ");

        // Bottom padding of 750 px moves the map's controls and camera centre up by that inset.
        mMap.setPadding(0,0,0,750);
        mMap.setMyLocationEnabled(true);
        // From here on, marker taps and camera movement reach this fragment's onMarkerClick and
        // onCameraMove.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // LocationUtils supplies the device location here, and setWsParams reads the same source.
        GeoLocation location =  LocationUtils.getCurrentLocation();
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        double myLat = location.getLatitudeInDegrees();
        double myLng = location.getLongitudeInDegrees();
        Log.d("PLACES", "setUpMap: mylocation="+myLat+" "+myLng);
        LatLng pos = new LatLng(myLat, myLng);

        Log.d("zoom", "setupmap: antes "+mMap.getCameraPosition().zoom);
        // moveCamera applies at once, so setMapLocationData below already sees this target and
        // zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos,
                getResources().getInteger(R.integer.zoomMap)));
        // A 100 ms zoom animation to the same level after the jump.
        mMap.animateCamera( CameraUpdateFactory.zoomTo( getResources().getInteger(R.integer.zoomMap)) , 100, null);

        Log.d("zoom", "setupmap: despues "+mMap.getCameraPosition().zoom);
        setMapLocationData();
        placeMarkers = new Marker[MAX_PLACES];
        setWsParams();
        Log.d("markers", "loadPetEvents setupmap: ");
        progress.setVisibility(View.VISIBLE);
        // The first load uses the device-centred box built by setWsParams. Later searches use the
        // visible area instead.
        mPetEventsPresenter.loadPetEvents(true, wsParams);
        // A null location makes updatePlaces animate to the device location and put the user
        // marker there.
        updatePlaces(null);

    }

    /**
     * Rebuilds both lookup tables from the adapter's items, adding one marker per item at its
     * event coordinates. It does not remove existing map markers; the search click clears the map
     * before reloading.
     */
    public void loadMarkers() {

        Log.d("markers", "loadMarkers: mPetEventsAdapter.getDataItemCount()="+mPetEventsAdapter.getDataItemCount());
        if (mMap != null) {
            mMarkers.clear();
            mItems.clear();
            Log.d("Filters", "loadMarkers: pasa x marker clear");
            int index = 0;
            // Runs for positions 0 to count minus 1. An empty adapter adds nothing and leaves both
            // tables empty.
            while (index <= mPetEventsAdapter.getDataItemCount()-1) {

                if (index == 0) {
                    // Returns the list to its first page when there is at least one item, so page
                    // 0 and marker 0 line up.
                    mPetEventsList.smoothScrollToPosition(0);
                }

                PetEvent petEvent = mPetEventsAdapter.getItem(index);
                // The icon is found by the drawable name the event returns, looked up in the app
                // package.
                int icon = getResources().getIdentifier(petEvent.getPetEventTypeIcon(false), "drawable", packageName);
                mkr = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(petEvent.getLatPetEvent(), petEvent.getLngPetEvent()))
                        .icon(BitmapDescriptorFactory.fromResource(icon)));
                // 0.8 alpha is the unselected look; setupMarkerScroll raises the chosen marker to
                // 1.0.
                mkr.setAlpha(0.8f);
                // Both directions are stored: marker id to position for taps, and position to
                // marker for scrolling.
                mMarkers.put(mkr.getId(), index);
                mItems.put(index, mkr);
                index++;
            }
        } else {
            Log.d("markers", "loadMarkers: mMap = null");
        }
    }


    /**
     * Reads the first-start flag off the main thread and, on first run, shows a three-step
     * tutorial covering the list, the search button and the filter button.
     */
    private void firstStartSetup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("CASEVIEW", "firstStartSetup: dentro de run() MAPS");
                SharedPreferences fSPreferences = PreferenceManager.getDefaultSharedPreferences(NorreLioApplication.getContext());
                isFirstStartMaps = fSPreferences.getBoolean("firstStartMaps", true);
                // isAdded guards getActivity, which returns null once the fragment is detached.
                if (isFirstStartMaps && isAdded()) {
                    Log.d("CASEVIEW", "firstStartSetup: dentro de run() de UIThread MAPS");
                    // The flag is stored as false before the tutorial is queued, so it is offered
                    // at most once even if the fragment detaches before it starts.
                    SharedPreferences.Editor editor = fSPreferences.edit();
                    editor.putBoolean("firstStartMaps", false);
                    editor.apply();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again because the fragment may have detached while the
                            // runnable waited for the UI thread.
                            if (isAdded()) {


                                ShowCaseViewUtils.getTapSequence3(getActivity(), mPetEventsList, getString(R.string.msg_map),
                                        getString(R.string.msg_title_map), mSearchView,
                                        getString(R.string.msg_search), getString(R.string.msg_title_search),
                                        mFilterView, getString(R.string.msg_filter), getString(R.string.msg_title_filter)).start();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mMap != null) {

            Log.d("mMap", "onViewCreated: antes de setupmap");

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map arrives asynchronously from getMapAsync, and every use of mMap follows from this
        // assignment.
        mMap = googleMap;
        Log.d("asigna mMap", "onMapReady: mMap="+mMap);
        Log.d("zoom", "onMapReady: zoom "+mMap.getCameraPosition().zoom);
        setUpMapIfNeeded("onMapReady");
    }

    @Override
    public void onStart() {
        super.onStart();
        gMapView.onStart();
    }

    @Override
    public void onStop() {
        gMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        gMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        gMapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * The LocationListener callbacks only log; map position comes from LocationUtils instead.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.v("MyMapActivity", "location changed");
    }

    @Override
    public void onCameraMove() {
        // Fires during any camera movement, including this class's own animations, and reveals the
        // search button so the new area can be loaded.
        showSearch(true);
    }

    /**
     * Places the user marker at the given position. For null, it first animates the camera to the
     * device location over five seconds and places the marker there.
     */
    private void updatePlaces(LatLng location) {

        double myLat;
        double myLng;
        LatLng pos;
        Log.d("zoom", "updateplaces: antes "+mMap.getCameraPosition().zoom);
        if(location!=null) {
            myLat = location.latitude;
            myLng = location.longitude;
        } else {
            myLat = LocationUtils.getCurrentLocation().getLatitudeInDegrees();
            myLng = LocationUtils.getCurrentLocation().getLongitudeInDegrees();

            pos = new LatLng(myLat, myLng);
            // Only the null case moves the camera; a search keeps the camera where the user left
            // it.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, getResources().getInteger(R.integer.zoomMap)), 5000, null);
            Log.d("zoom", "updateplaces: despues "+mMap.getCameraPosition().zoom);

        }
        pos = new LatLng(myLat, myLng);

        // marker to show the user location
        if(userMarker != null) {
            // Removing the old marker keeps a single user marker on the map.
            userMarker.remove();
        }

        // The title marks this as the user marker for onMarkerClick.
        userMarker = mMap.addMarker(new MarkerOptions()
                .position(pos)
                .title(getString(R.string.txt_youarehere))
                .icon(BitmapDescriptorFactory.fromResource(userImg))
                .snippet(getString(R.string.txt_lastlocation)));

    }

    /**
     * Snapshots camera target, zoom and visible region and derives the radius. It must run before
     * setWsParamsSearchArea, which reads these fields.
     */
    private void setMapLocationData() {
        lastMapLocation = mMap.getCameraPosition().target;
        mZoomCamera = mMap.getCameraPosition().zoom;
        visibleRegion = mMap.getProjection().getVisibleRegion();
        // Depends on visibleRegion from the line above.
        radiusRegionMts = getRadius();
    }

    /**
     * Builds the device-centred request: lat and lng from LocationUtils, a bounding box from
     * getCurrentCoordinates (element 0 minimum, element 1 maximum), and each filter from
     * preferences, with 0 for a missing key.
     */
    private void setWsParams() {

        wsParams.clear();
        GeoLocation myLocation = LocationUtils.getCurrentLocation();
        GeoLocation[] mySpace = LocationUtils.getCurrentCoordinates(myLocation);
        wsParams.put("lat", String.valueOf(myLocation.getLatitudeInDegrees()));
        wsParams.put("lng", String.valueOf(myLocation.getLongitudeInDegrees()));
        wsParams.put("minLat", String.valueOf(mySpace[0].getLatitudeInDegrees()));
        wsParams.put("minLng", String.valueOf(mySpace[0].getLongitudeInDegrees()));
        wsParams.put("maxLat", String.valueOf(mySpace[1].getLatitudeInDegrees()));
        wsParams.put("maxLng", String.valueOf(mySpace[1].getLongitudeInDegrees()));
        wsParams.put("type", String.valueOf(preferences.getInt("filter_type",0)));
        wsParams.put("animal", String.valueOf(preferences.getInt("filter_animal",0)));
        wsParams.put("gender", String.valueOf(preferences.getInt("filter_gender",0)));
        wsParams.put("size", String.valueOf(preferences.getInt("filter_size",0)));
        wsParams.put("age", String.valueOf(preferences.getInt("filter_age",0)));
        // The date goes out as day/month/year without padding, so an unset date is sent as 0/0/0.
        wsParams.put("date", String.valueOf(preferences.getInt("filter_date_dd",0)) + "/"
                + preferences.getInt("filter_date_mm",0) + "/"
                + preferences.getInt("filter_date_yyyy",0));
        wsParams.put("dateNotify", "0/0/0");
        wsParams.put("breed", String.valueOf(preferences.getInt("filter_breed",0)));
        wsParams.put("color1", String.valueOf(preferences.getInt("filter_color1",0)));
        wsParams.put("color2", String.valueOf(preferences.getInt("filter_color2",0)));
        // color3 and dateNotify are fixed values, whatever is stored in preferences.
        wsParams.put("color3", "0");
        wsParams.put("peculiar", String.valueOf(preferences.getInt("filter_peculiar",0)));
        wsParams.put("lang", NorreLioApplication.LANG);
        wsParams.put("um", "km");
        Log.d("PLACES", "setWsParams: "+wsParams);

    }


    /**
     * Uses the same keys and filter values as setWsParams, but centres on the camera target and
     * spans the nearLeft and farRight corners of the region captured by setMapLocationData.
     */
    private void setWsParamsSearchArea() {

        wsParamsArea.clear();
        wsParamsArea.put("lat", String.valueOf(lastMapLocation.latitude));
        wsParamsArea.put("lng", String.valueOf(lastMapLocation.longitude));
        wsParamsArea.put("minLat", String.valueOf(visibleRegion.nearLeft.latitude));
        wsParamsArea.put("minLng", String.valueOf(visibleRegion.nearLeft.longitude));
        wsParamsArea.put("maxLat", String.valueOf(visibleRegion.farRight.latitude));
        wsParamsArea.put("maxLng", String.valueOf(visibleRegion.farRight.longitude));
        wsParamsArea.put("type", String.valueOf(preferences.getInt("filter_type",0)));
        wsParamsArea.put("animal", String.valueOf(preferences.getInt("filter_animal",0)));
        wsParamsArea.put("gender", String.valueOf(preferences.getInt("filter_gender",0)));
        wsParamsArea.put("size", String.valueOf(preferences.getInt("filter_size",0)));
        wsParamsArea.put("age", String.valueOf(preferences.getInt("filter_age",0)));
        wsParamsArea.put("date", String.valueOf(preferences.getInt("filter_date_dd",0)) + "/"
                + preferences.getInt("filter_date_mm",0) + "/"
                + preferences.getInt("filter_date_yyyy",0));
        wsParamsArea.put("dateNotify", "0/0/0");
        wsParamsArea.put("breed", String.valueOf(preferences.getInt("filter_breed",0)));
        wsParamsArea.put("color1", String.valueOf(preferences.getInt("filter_color1",0)));
        wsParamsArea.put("color2", String.valueOf(preferences.getInt("filter_color2",0)));
        wsParamsArea.put("color3", "0");
        wsParamsArea.put("peculiar", String.valueOf(preferences.getInt("filter_peculiar",0)));
        wsParamsArea.put("lang", NorreLioApplication.LANG);
        wsParamsArea.put("um", "km");
        Log.d("PLACES", "setWsParamsSearchArea: "+wsParamsArea);

    }

    /**
     * Measures the visible region in metres with Location.distanceBetween: width along the far
     * edge and height along the right edge. The radius is half the shorter side, so the circle
     * fits inside the view.
     */
    private int getRadius() {

        LatLng farR = visibleRegion.farRight;
        LatLng farL = visibleRegion.farLeft;
        LatLng nearR = visibleRegion.nearRight;
        LatLng nearL = visibleRegion.nearLeft;

        float[] results = new float[2];
        Location.distanceBetween(farR.latitude, farR.longitude, farL.latitude, farL.longitude, results);
        float distanceWidth = results[0];

        float[] results2 = new float[2];
        Location.distanceBetween(farR.latitude, farR.longitude, nearR.latitude, nearR.longitude, results2);
        float distanceHeight = results2[0];
        Log.d("PLACES", "getRadius: farRight:"+farR.latitude+"-"+farR.longitude );
        Log.d("PLACES", "getRadius: farLeft:"+farL.latitude+"-"+farL.longitude );
        Log.d("PLACES", "getRadius: nearRight:"+nearR.latitude+"-"+nearR.longitude );
        Log.d("PLACES", "getRadius: nearLeft:"+nearL.latitude+"-"+nearL.longitude );
        Log.d("PLACES", "getRadius: distancewidth y distanceheight="+Math.round(distanceWidth)+ " " +Math.round(distanceHeight));

        // For example, a width of 3000 m and a height of 5000 m takes the else branch and gives
        // 1500 m. Equal sides also take the else branch.
        float distance = 0;
        if (distanceWidth > distanceHeight) {
            distance = (distanceHeight / 2);
            Log.d("PLACES", "getRadius: entro por width>height distance="+distance);
        }
        else {
            distance = (distanceWidth / 2);
            Log.d("PLACES", "getRadius: entro por width<height distance="+distance);
        }
        // The cap is the placesRadiusLimit string resource parsed as an integer; a non-numeric
        // value throws NumberFormatException.
        if(distance > Integer.valueOf(getString(R.string.placesRadiusLimit))) {
            Log.d("PLACES", "getRadius: supera 50k distance="+distance);
            distance = Integer.valueOf(getString(R.string.placesRadiusLimit));
        }
        Log.d("PLACES", "getRadius: despues de ver si supera 50k distance="+distance);

        // Rounded to whole metres.
        return Math.round(distance);
    }
    @Override
    public void onPause() {
        gMapView.onPause();
        super.onPause();
    }

    /**
     * Copies the dialog's choices into the filter keys, with a single apply at the end. A radio
     * group with nothing checked writes nothing, so that key keeps its stored value.
     */
    private void setFilters(MaterialDialog dialog) {

        View view = dialog.getCustomView();

        Log.d("Filters", "setFilters: Entra");
        if (((RadioGroup) view.findViewById(R.id.typegroup)).getCheckedRadioButtonId()
                == R.id.radioTypeLost) {
            editor.putInt("filter_type", NorreLioApplication.TYPE_LOST);
            Log.d("Filters", "setFilters: Lost pref="+preferences.getInt("filter_type", 0));
        }
        else if (((RadioGroup) view.findViewById(R.id.typegroup)).getCheckedRadioButtonId()
                == R.id.radioTypeFound) {
            editor.putInt("filter_type", NorreLioApplication.TYPE_FOUND);
            Log.d("Filters", "setFilters: Type_Found="+NorreLioApplication.TYPE_FOUND
                    +" pref="+preferences.getInt("filter_type", 0));
        }
        else if (((RadioGroup) view.findViewById(R.id.typegroup)).getCheckedRadioButtonId()
                == R.id.radioTypeAdopt) {
            editor.putInt("filter_type", NorreLioApplication.TYPE_ADOPT);
            Log.d("Filters", "setFilters: Adopt pref="+preferences.getInt("filter_type", 0));
        }

        // tempAnimal stays 0 when no animal is checked. In that case breed 0 (none) is stored,
        // because breed ids depend on the animal.
        int tempAnimal = 0;
        if (((RadioGroup) view.findViewById(R.id.animalgroup)).getCheckedRadioButtonId()
                == R.id.radioAnimalDog) {
            tempAnimal = NorreLioApplication.ANIMAL_DOG;
            editor.putInt("filter_animal", NorreLioApplication.ANIMAL_DOG);
        }
        else if (((RadioGroup) view.findViewById(R.id.animalgroup)).getCheckedRadioButtonId()
                == R.id.radioAnimalCat) {
            tempAnimal = NorreLioApplication.ANIMAL_CAT;
            editor.putInt("filter_animal", NorreLioApplication.ANIMAL_CAT);
        }

        if (((RadioGroup) view.findViewById(R.id.genderGroup)).getCheckedRadioButtonId()
                == R.id.radioGenderMale) {
            editor.putInt("filter_gender", NorreLioApplication.GENDER_MALE);
        }
        else if (((RadioGroup) view.findViewById(R.id.genderGroup)).getCheckedRadioButtonId()
                == R.id.radioGenderFemale) {
            editor.putInt("filter_gender", NorreLioApplication.GENDER_FEMALE);
        }

        if (((RadioGroup) view.findViewById(R.id.agegroup)).getCheckedRadioButtonId()
                == R.id.radioAgePuppy) {
            editor.putInt("filter_age", NorreLioApplication.AGE_PUPPY);
        }
        else if (((RadioGroup) view.findViewById(R.id.agegroup)).getCheckedRadioButtonId()
                == R.id.radioAgeYoung) {
            editor.putInt("filter_age", NorreLioApplication.AGE_YOUNG);
        }
        else if (((RadioGroup) view.findViewById(R.id.agegroup)).getCheckedRadioButtonId()
                == R.id.radioAgeAdult) {
            editor.putInt("filter_age", NorreLioApplication.AGE_ADULT);
        }

        if (((RadioGroup) view.findViewById(R.id.sizegroup)).getCheckedRadioButtonId()
                == R.id.radioSizeSmall) {
            editor.putInt("filter_size", NorreLioApplication.SIZE_SMALL);
        }
        else if (((RadioGroup) view.findViewById(R.id.sizegroup)).getCheckedRadioButtonId()
                == R.id.radioSizeMedium) {
            editor.putInt("filter_size", NorreLioApplication.SIZE_MEDIUM);
        }
        else if (((RadioGroup) view.findViewById(R.id.sizegroup)).getCheckedRadioButtonId()
                == R.id.radioSizeBig) {
            editor.putInt("filter_size", NorreLioApplication.SIZE_BIG);
        }

        int pos = ((Spinner) view.findViewById(R.id.spinnerBreed)).getSelectedItemPosition();
        Log.d("Filters", "setFilters: pos="+pos);
        Log.d("Filters", "setFilters: BREED_DOG_ID_ARRAY 0="+NorreLioApplication.BREED_DOG_ID_ARRAY[0]);
        Log.d("Filters", "setFilters: BREED_DOG_ID_ARRAY 1="+NorreLioApplication.BREED_DOG_ID_ARRAY[1]);

        // Position 0 of the breed spinner stores breed 0 (any). Other positions index straight into
        // the breed id arrays, so each array's order must match R.array.filter_breed_dog or
        // filter_breed_cat.
        if(pos>0 && tempAnimal==NorreLioApplication.ANIMAL_DOG) {
            editor.putInt("filter_breed", NorreLioApplication.BREED_DOG_ID_ARRAY[pos]);
            Log.d("Filters", "setFilters: posdog>0 valueId="
                    + NorreLioApplication.BREED_DOG_ID_ARRAY[pos]);
        } else if( pos>0 && tempAnimal==NorreLioApplication.ANIMAL_CAT) {
            editor.putInt("filter_breed", NorreLioApplication.BREED_CAT_ID_ARRAY[pos]);
        } else {
            editor.putInt("filter_breed", 0);
        }

        Log.d("filters", "setFilters: mSelectedColors length:"+mSelectedColor.size());

        // Colours are stored as ids. Each selected colour is found in COLOR_ID_ARRAYLIST and the
        // same index is read from COLOR_ID_ARRAY, so the two must be parallel and every selected
        // colour must appear in the list. Only the first two selections are kept, and
        // filter_color3 is always 0.
        int j = mSelectedColor.size();
        if (j >= 1) {
            int pos1 = NorreLioApplication.COLOR_ID_ARRAYLIST.indexOf(mSelectedColor.get(0));
            editor.putInt("filter_color1", NorreLioApplication.COLOR_ID_ARRAY[pos1]);
            if (j >= 2 ) {
                int pos2 = NorreLioApplication.COLOR_ID_ARRAYLIST.indexOf(mSelectedColor.get(1));
                editor.putInt("filter_color2", NorreLioApplication.COLOR_ID_ARRAY[pos2]);
                editor.putInt("filter_color3", 0);
            } else {
                editor.putInt("filter_color2", 0);
                editor.putInt("filter_color3", 0);
            }
        } else {
            editor.putInt("filter_color1", 0);
            editor.putInt("filter_color2", 0);
            editor.putInt("filter_color3", 0);
        }

        // The peculiar spinner position indexes PECULIAR_ID_ARRAY directly, so the spinner entries
        // must follow that array's order.
        int posP = ((Spinner) view.findViewById(R.id.spinnerPeculiar)).getSelectedItemPosition();
        editor.putInt("filter_peculiar", NorreLioApplication.PECULIAR_ID_ARRAY[posP]);
        // apply updates the in-memory preferences immediately, so the search run right after this
        // reads the new values.
        editor.apply();
    }

    /**
     * Rebuilds mSelectedColor from the stored colour ids through hashColor, then draws the palette
     * with those colours marked.
     */
    private void setColorPicker(int color1, int color2, int color3) {

        final ColorPickerSwatch.OnColorSelectedListener mColorListener =
                new ColorPickerSwatch.OnColorSelectedListener() {

                    // A tap toggles a colour. An unselected colour is added unless
                    // MAX_COLORS_SEARCH are already chosen, a selected one is removed, and the
                    // palette is redrawn to show the change.
                    public void onColorSelected(int color) {
                        Log.d("filters", "onColorSelected: color:"+color);
                        if (!mSelectedColor.contains(color)) {
                            if (mSelectedColor.size() >= NorreLioApplication.MAX_COLORS_SEARCH) {
                                // Selection limit reached
                                return;
                            } else {
                                mSelectedColor.add(color);
                            }
                        } else {
                            // Integer.valueOf makes this a removal by value instead of by index.
                            mSelectedColor.remove(Integer.valueOf(color));
                        }
                        if((paletteColorPicker !=null) && (NorreLioApplication.COLOR_ID_ARRAYLIST!=null)) {
                            paletteColorPicker.drawPalette(NorreLioApplication.COLOR_ID_ARRAYLIST, mSelectedColor);
                        }

                    }
                };
        // A new list each time the dialog opens, so picks made in a dismissed dialog do not carry
        // over.
        mSelectedColor = new ArrayList<>();

        // An id of 0 means no colour and adds nothing.
        if(color1>0) {
            mSelectedColor.add( NorreLioApplication.hashColor.get(color1) );
        }

        if(color2>0) {
            mSelectedColor.add( NorreLioApplication.hashColor.get(color2) );
        }



        Log.d("filters", "setColorPicker: COLOR_ID_ARRAY.length="+NorreLioApplication.COLOR_ID_ARRAY.length);
        paletteColorPicker.init(2,
                NorreLioApplication.COLOR_ID_ARRAY.length, mColorListener);

        paletteColorPicker.drawPalette(NorreLioApplication.COLOR_ID_ARRAYLIST, mSelectedColor, null);
        paletteColorPicker.setHorizontalScrollBarEnabled(true);
        paletteColorPicker.setPadding(0,4,0,4);
        paletteColorPicker.setShrinkAllColumns(true);

    }

    /**
     * Restores the stored filters into the dialog's controls before it is shown, and wires the
     * animal group and the date row.
     */
    private void loadFilters(MaterialDialog dialog) {

        final View view = dialog.getCustomView();


        // The palette lives inside the dialog, so it is looked up again for each new dialog.
        paletteColorPicker = (ColorPickerPalette) view.findViewById(R.id.colorPickerPaletteDialog);

        int tPref = preferences.getInt("filter_type", 0);
        int aPref = preferences.getInt("filter_animal", 0);
        int gPref = preferences.getInt("filter_gender", 0);
        int sPref = preferences.getInt("filter_size", 0);
        int aPref2 = preferences.getInt("filter_age", 0);
        int dpref = preferences.getInt("filter_date_dd", 0);
        int mPref = preferences.getInt("filter_date_mm", 0);
        int yPref = preferences.getInt("filter_date_yyyy", 0);
        Log.d("Filters", "loadFilters: Entra filter_date=" + dpref);

        int bPref = preferences.getInt("filter_breed", 0);

        int c1Pref = preferences.getInt("filter_color1", 0);
        int c2Pref = preferences.getInt("filter_color2", 0);
        int c3Pref = preferences.getInt("filter_color3", 0);
        int pPref = preferences.getInt("filter_peculiar", 8);

        // Day 0 means no stored date, which leaves the layout's default text.
        if (dpref > 0) {

            TextView textSelectedDate = (TextView) view
                    .findViewById(R.id.filterDate);
            textSelectedDate.setText(getString(R.string.dateWithSlashes, dpref,
                    mPref, yPref));

        }

        // The animal listener is attached before the stored animal is checked further down. That
        // check fires it and installs the matching breed adapter, and the breed selection at the
        // end relies on that adapter being in place.
        Log.d("Filters", "loadFilters: breedPref=" + bPref + " animalPref=" + aPref);
        ((RadioGroup) view.findViewById(R.id.animalgroup))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.d("Filters", "onClick: radiogroupBreed");
                        // Each animal loads its own breed names into the breed spinner and enables
                        // it; replacing the adapter resets the breed selection.
                        if (((RadioGroup) view.findViewById(R.id.animalgroup))
                                .getCheckedRadioButtonId() == R.id.radioAnimalDog) {

                            Log.d("Filters", "onCheckedChanged: mContext="+mContext);

                            view.findViewById(R.id.spinnerBreed).setEnabled(true);

                            ArrayAdapter<String> dogAdapter = new ArrayAdapter<String>(
                                    mContext,
                                    android.R.layout.simple_spinner_item,
                                    mContext.getResources().getStringArray(R.array.filter_breed_dog));
                            // setDropDownViewTheme only exists from API 23, hence the version
                            // check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                dogAdapter.setDropDownViewTheme(getActivity().getTheme());
                            }
                            ((Spinner) view
                                    .findViewById(R.id.spinnerBreed))
                                    .setAdapter(dogAdapter);

                            Log.d("Filters", "onClick: radioanimaldog enabled catadapter="+dogAdapter.getCount());
                        } else if (((RadioGroup) view.findViewById(R.id.animalgroup))
                                .getCheckedRadioButtonId() == R.id.radioAnimalCat) {

                            view.findViewById(R.id.spinnerBreed).setEnabled(true);
                            ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(
                                    mContext,
                                    android.R.layout.simple_spinner_item,
                                    mContext.getResources().getStringArray(R.array.filter_breed_cat));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                catAdapter.setDropDownViewTheme(getActivity().getTheme());
                            }
                            ((Spinner) view
                                    .findViewById(R.id.spinnerBreed))
                                    .setAdapter(catAdapter);

                            Log.d("Filters", "onClick: radioanimalcat enabled dogadapter="+catAdapter.getCount());

                        }
                        // The peculiar spinner is enabled once any animal is checked.
                        view.findViewById(R.id.spinnerPeculiar).setEnabled(true);
                        view.invalidate();
                    }
                });
        view.findViewById(R.id.linearDate).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int year;
                        int monthOfYear;
                        int dayOfMonth;
                        // A stored date opens the picker on that day. The month is stored 1-based
                        // while DatePickerDialog uses 0-based months, hence the minus one.
                        // Otherwise the picker opens on today.
                        if (preferences.getInt("filter_date_dd", 0) != 0) {
                            year = preferences.getInt("filter_date_yyyy", 0);
                            monthOfYear = preferences.getInt("filter_date_mm", 0) - 1;
                            dayOfMonth = preferences.getInt("filter_date_dd", 0);
                        } else {
                            Calendar calendar = Calendar.getInstance();

                            year = calendar.get(Calendar.YEAR);
                            monthOfYear = calendar.get(Calendar.MONTH);
                            dayOfMonth = calendar
                                    .get(Calendar.DAY_OF_MONTH);

                        }

                        DatePickerDialog datePickerDialog = new DatePickerDialog(
                                mContext,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(
                                            DatePicker dpicker, int year,
                                            int monthOfYear, int dayOfMonth) {

                                        // The date is written and applied as soon as it is picked,
                                        // unlike the other filters, which setFilters saves only on
                                        // the apply button. The clear button resets it with the
                                        // rest.
                                        editor.putInt("filter_date_dd", dayOfMonth);
                                        editor.putInt("filter_date_mm", monthOfYear + 1);
                                        editor.putInt("filter_date_yyyy", year);
                                        editor.apply();
                                        view.findViewById(R.id.filterDate).invalidate();

                                        if (preferences.getInt("filter_date_dd", 0) != 0) {

                                            TextView textSelectedDate = (TextView) view
                                                    .findViewById(R.id.filterDate);
                                            textSelectedDate
                                                    .setText(getString(R.string.dateWithSlashes,
                                                            dayOfMonth, monthOfYear + 1, year));


                                        }
                                    }
                                }, year, monthOfYear, dayOfMonth);
                        datePickerDialog.show();
                    }
                });

        // 0 means no filter and leaves the group unchecked.
        if (tPref > 0) {
            if (tPref == NorreLioApplication.TYPE_LOST) {

                ((RadioGroup) view.findViewById(R.id.typegroup)).check(R.id.radioTypeLost);

            } else if (tPref == NorreLioApplication.TYPE_FOUND) {

                ((RadioGroup) view.findViewById(R.id.typegroup)).check(R.id.radioTypeFound);

            } else if (tPref == NorreLioApplication.TYPE_ADOPT) {

                ((RadioGroup) view.findViewById(R.id.typegroup)).check(R.id.radioTypeAdopt);

            }
        }

        // With no stored animal, both spinners stay disabled until an animal is checked and the
        // listener enables them.
        if (aPref == 0) {
            view.findViewById(R.id.spinnerBreed).setEnabled(false);
            view.findViewById(R.id.spinnerPeculiar).setEnabled(false);
        } else if (aPref == NorreLioApplication.ANIMAL_DOG) {

            ((RadioGroup) view.findViewById(R.id.animalgroup))
                    .check(R.id.radioAnimalDog);
            view.findViewById(R.id.spinnerBreed).setEnabled(true);
            // binarySearch needs PECULIAR_ID_ARRAY sorted ascending and containing the stored id.
            // The index it returns is the spinner position, mirroring how setFilters reads the
            // array.
            view.findViewById(R.id.spinnerPeculiar).setEnabled(true);
            ((Spinner) view.findViewById(R.id.spinnerPeculiar)).setSelection(
                    Arrays.binarySearch(NorreLioApplication.PECULIAR_ID_ARRAY, pPref));

        } else if (aPref == NorreLioApplication.ANIMAL_CAT) {

            ((RadioGroup) view.findViewById(R.id.animalgroup))
                    .check(R.id.radioAnimalCat);
            view.findViewById(R.id.spinnerBreed).setEnabled(true);
            view.findViewById(R.id.spinnerPeculiar).setEnabled(true);
            ((Spinner) view.findViewById(R.id.spinnerPeculiar)).setSelection(
                    Arrays.binarySearch(NorreLioApplication.PECULIAR_ID_ARRAY, pPref));

        }

        if (gPref > 0) {
            if (gPref == NorreLioApplication.GENDER_MALE) {

                ((RadioGroup) view.findViewById(R.id.genderGroup)).check(R.id.radioGenderMale);

            } else if (gPref == NorreLioApplication.GENDER_FEMALE) {

                ((RadioGroup) view.findViewById(R.id.genderGroup)).check(R.id.radioGenderFemale);

            }
        }

        if (sPref > 0) {

            if (sPref == NorreLioApplication.SIZE_SMALL) {

                ((RadioGroup) view.findViewById(R.id.sizegroup)).check(R.id.radioSizeSmall);

            } else if (sPref == NorreLioApplication.SIZE_MEDIUM) {

                ((RadioGroup) view.findViewById(R.id.sizegroup)).check(R.id.radioSizeMedium);

            } else if (sPref == NorreLioApplication.SIZE_BIG) {

                ((RadioGroup) view.findViewById(R.id.sizegroup)).check(R.id.radioSizeBig);

            }
        }

        if (aPref2 > 0) {

            if (aPref2 == NorreLioApplication.AGE_PUPPY) {

                ((RadioGroup) view.findViewById(R.id.agegroup)).check(R.id.radioAgePuppy);

            } else if (aPref2 == NorreLioApplication.AGE_YOUNG) {

                ((RadioGroup) view.findViewById(R.id.agegroup)).check(R.id.radioAgeYoung);

            } else if (aPref2 == NorreLioApplication.AGE_ADULT) {

                ((RadioGroup) view.findViewById(R.id.agegroup)).check(R.id.radioAgeAdult);

            }
        }

        // Breed ids map back to spinner positions by binary search, so each breed id array must be
        // sorted ascending and indexed the way setFilters uses it.
        if (bPref > 0) {
            if (aPref == NorreLioApplication.ANIMAL_DOG) {
                view.findViewById(R.id.spinnerBreed).setEnabled(true);
                Log.d("Filters", "loadFilters: binarysearch dog de id="+bPref+" "+
                        Arrays.binarySearch(NorreLioApplication.BREED_DOG_ID_ARRAY, bPref) );
                ((Spinner) view.findViewById(R.id.spinnerBreed)).setSelection(
                        Arrays.binarySearch(NorreLioApplication.BREED_DOG_ID_ARRAY, bPref));

            } else if (aPref == NorreLioApplication.ANIMAL_CAT) {
                view.findViewById(R.id.spinnerBreed).setEnabled(true);
                Log.d("Filters", "loadFilters: binarysearch cat de id="+bPref+" "+
                        Arrays.binarySearch(NorreLioApplication.BREED_CAT_ID_ARRAY, bPref));
                ((Spinner) view.findViewById(R.id.spinnerBreed)).setSelection(
                        Arrays.binarySearch(NorreLioApplication.BREED_CAT_ID_ARRAY, bPref));


            }

        }

        // Runs last and creates mSelectedColor, which setFilters needs.
        setColorPicker(c1Pref, c2Pref, c3Pref);

    }

    /**
     * Writes 0 to every filter key: the value setWsParams sends for no filter and the value
     * loadFilters treats as unset.
     */
    private void resetPreferences() {

        editor.putInt("filter_animal", 0);
        editor.putInt("filter_gender", 0);
        editor.putInt("filter_type", 0);
        editor.putInt("filter_size", 0);
        editor.putInt("filter_age", 0);
        editor.putInt("filter_date_dd", 0);
        editor.putInt("filter_date_mm", 0);
        editor.putInt("filter_date_yyyy", 0);
        editor.putInt("filter_color1", 0);
        editor.putInt("filter_color2", 0);
        editor.putInt("filter_color3", 0);
        editor.putInt("filter_breed", 0);
        editor.putInt("filter_peculiar", 0);
        editor.apply();

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.v("MyMapActivity", "provider disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.v("MyMapActivity", "provider enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.v("MyMapActivity", "status changed");
    }

    public void onFabListClick(View v) {
        Intent petStoreList = new Intent(getActivity(), MainActivity.class);
        startActivity(petStoreList);

    }

    /**
     * No date is shown on this screen.
     */
    @Override
    public void showDate(String date) {

    }

    /**
     * Presenter callback for a new result. It replaces the list, rebuilds the marker tables and
     * highlights the marker for the current page.
     */
    @Override
    public void showPetEvents(List<PetEvent> petEvents, int pEventType) {
        progress.setVisibility(View.GONE);
        mPetEventsAdapter.replaceData(petEvents);

        loadMarkers();
        // Runs after loadMarkers so that mItems already holds the new markers.
        setupMarkerScroll(mPetEventsList);

        // An empty result hides the list, and hideList then toasts no_petevents_message.
        if(petEvents.size()>0) {
            hideList(false);
        } else {
            hideList(true);
        }

    }

    @Override
    public void allowMoreData(boolean allowMore) {
        mPetEventsAdapter.setMoreData(allowMore);
    }

    /**
     * Appends a further page to the list. loadMarkers is only called from showPetEvents, so these
     * items get no markers here.
     */
    @Override
    public void showPetEventsPage(List<PetEvent> petEvents) {



        mPetEventsAdapter.addData(petEvents);
        hideList(false);

    }

    /**
     * Loading is shown with the progress bar, which is set around each load and hidden in
     * showPetEvents and showPetEventsError.
     */
    @Override
    public void showLoadingState(boolean active) {

    }

    /**
     * Forwards the presenter's paging state to the adapter.
     */
    @Override
    public void showLoadMoreIndicator(boolean loading) {
        if (!loading) {
            Log.d("markers", "showLoadMoreIndicatorMaps: Finish");
            mPetEventsAdapter.dataFinishedLoading();
        } else {
            Log.d("markers", "showLoadMoreIndicatorMaps: Start");
            mPetEventsAdapter.dataStartedLoading();
        }
    }

    /**
     * The empty state hides the list and, through hideList, shows the no-events toast.
     */
    @Override
    public void showEmptyState(boolean empty) {
        hideList(empty);
    }

    private void hideList(boolean hide) {
        mPetEventsList.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (hide) {
            showPetEventsError(getString(R.string.no_petevents_message));
        }
    }

    private void showSearch(boolean show) {
        mSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Any error hides the loading indicator and shows the search button again, so the area search
     * can be retried.
     */
    @Override
    public void showPetEventsError(String message) {
        Log.d("ERRORHPH", "showPetEventsError: "+message);
        progress.setVisibility(View.GONE);
        showSearch(true);
        Toast.makeText(NorreLioApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }



    /**
     * The presenter is built in onCreate, so the one passed here is not kept.
     */
    @Override
    public void setPresenter(PetEventsMvp.Presenter presenter) {

    }


}
