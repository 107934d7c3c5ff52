/*
 * Shows one pet event in detail: an image pager, attribute texts, a map marker, favorite and share
 * or chat actions, and a horizontal list of related events. onCreate takes the event id from a
 * deep link, a notification extra or a bundle sent by a list tap, then builds a
 * PetEventDetailPresenter with this activity as its view. Each onResume asks that presenter to
 * load the event, and the show and set callbacks below fill the screen. showRelated builds a
 * bounding-box filter and passes it to a second PetEventsPresenter, whose list callbacks are also
 * implemented here. One shimmer handle is shared by the related-list loading state and the page
 * progress indicator.
 */
package com.norrelio.petevents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.MainActivity;
import com.norrelio.MapPointerActivity;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.chat.ChatActivity;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavMvp;
import com.norrelio.users.FavPresenter;
import com.norrelio.util.DateUtils;
import com.norrelio.util.DbUtils;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.ImagePagerAdapter;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.RecyclerViewPager;
import com.norrelio.util.ShowCaseViewUtils;
import com.norrelio.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view for three presenters: the event detail, the favorite toggle and the
 * related-events list.
 */
public class PetEventDetail extends AppCompatActivity implements PetEventDetailMvp.View, FavMvp.View, PetEventsMvp.View {
    public static final String EXTRA_ID = "com.norrelio.extra.ID";
    /**
     * Pet id of the shown event; it stays 0 when the screen is opened from a deep link or a
     * notification. It feeds the analytics bundle and the image pager adapter.
     */
    private int idPet;
    /**
     * Id of the shown event, fixed in onCreate. It is used for the share URL, the favorite check
     * and analytics, and it is passed to the detail presenter.
     */
    private int idEvent;
    @SuppressWarnings("NullableProblems")
    private TextView mDescription, mDateEvent, mEventType, mDistance, nameRelated, mGender, mSize, mAge, mBreed, mColor1, mColor2, mColor3, mPeculiarity;
    /**
     * Event passed in by a list tap, or null on the deep-link and notification paths until
     * setPetEvent stores the one the presenter supplies.
     */
    private PetEvent mPetEvent;
    private LatLng latlngPet;
    private AppBarLayout app_bar;
    private FloatingActionButton fab;

    private ImageView mImage;

    /**
     * Camera target built by showMap: the pet position at zoom 15.
     */
    private CameraUpdate petLocation;
    /**
     * Kept so that the MapView receives the same saved state that the activity got.
     */
    private Bundle localSavedInstanceState;

    private View mDetailContainer;
    private ProgressBar mProgressView;
    private MenuItem action_share, action_favorite, action_chat;
    private FirebaseAnalytics mFirebaseAnalytics;

    private MapView mMapView;

    private CollapsingToolbarLayout collapser;

    //--RELATED
    LinearLayoutManager lLayout;
    /**
     * Base query parameters for loading the detail (distance unit and language). setWsParams
     * rebuilds them before each load.
     */
    HashMap<String, String> wsParams = new HashMap<>();
    /**
     * Filter parameters for the related-events search, rebuilt by each showRelated call.
     */
    HashMap<String, String> wsParamsRelated = new HashMap<>();
    private View mViewRelated;
    private LinearLayout mLinearImageGreyRelated;
    private PetEventDetailMvp.Presenter mPetEventDetailPresenter;
    private PetEventsAdapter mPetEventsAdapter;
    private PetEventsPresenter mPetEventsPresenter;
    private RecyclerViewPager mPetEventsListRelated;
    //--
    private View chatView;
    private FavMvp.Presenter mFavPresenter;
    /**
     * Handle of the running shimmer. It is shared by showLoadingState and showProgressIndicator,
     * so a stop acts on whichever of them started last.
     */
    private FiftyShadesOf fiftyShadesOf;

    private ViewPager mImageSlider;

    /**
     * Opens another detail screen for a tapped related event. The bundle keys match the ones the
     * bundle branch of onCreate reads, and the tapped image's transition name is reused as the
     * shared element.
     */
    private PetEventsAdapter.PetEventItemListener mItemListener = new PetEventsAdapter.PetEventItemListener() {

        @Override
        public void onPetEventClick(PetEvent petEvent, ImageView sharedImage) {

            Intent intent = new Intent(PetEventDetail.this, PetEventDetail.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("petEvent", petEvent);
            bundle.putInt("idEvent", petEvent.getIdEvent());
            bundle.putInt("idPet", petEvent.getIdPet());
            bundle.putString("transition", ViewCompat.getTransitionName(sharedImage));
            intent.putExtra("bundle", bundle);

            // The scene transition animates the tapped image into the new screen's pager, which
            // takes the same transition name in its onCreate.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PetEventDetail.this, sharedImage, ViewCompat.getTransitionName(sharedImage));
            startActivity(intent, options.toBundle());
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localSavedInstanceState = savedInstanceState;

        setContentView(R.layout.petevent_detail);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDetailContainer = findViewById(R.id.coordinatorPetEventDetail);
        mProgressView = findViewById(R.id.progress_indicator);

        usarToolbar();

        Intent intent = getIntent();
        Uri data = intent.getData();

        mImageSlider = findViewById(R.id.imageSlider);

        // The three branches are tried in this order. An ACTION_VIEW intent counts as a deep link
        // even when it also carries a notification extra.
        if (isDeepLink()) {
            NorreLioApplication.initResources(NorreLioApplication.getContext());
            // A deep link takes the event id from the last path segment, so a path ending in 123
            // gives idEvent 123. A non-numeric last segment leaves idEvent 0, which shows the
            // empty state. No PetEvent or pet id arrives this way, so idPet stays 0 and the
            // presenter loads the event by id alone.
            try {
                idEvent = Integer.parseInt(data.getPathSegments().get(data.getPathSegments().size() - 1));
            } catch (NumberFormatException e) {
                idEvent = 0;
            }
            Log.d("DEEPLINK", "onCreate: idEvent" + idEvent);
            mPetEvent = null;
            idPet = 0;
        } else if (cameFromMessage()) {
            // A notification supplies only the event id, so the resources are initialised here
            // just as on the deep-link path.
            NorreLioApplication.initResources(NorreLioApplication.getContext());
            idEvent = intent.getIntExtra("idEvent", 0);
            mPetEvent = null;
            idPet = 0;
        } else {
            // Reached only from a list tap, which always sends a "bundle" extra holding the event,
            // its id, the pet id and a transition name.
            Bundle b = getIntent().getBundleExtra("bundle");
            mPetEvent = b.getParcelable("petEvent");
            idEvent = b.getInt("idEvent");
            idPet = b.getInt("idPet");

            // Transition names on views exist only from Lollipop on, so older devices skip the
            // shared-element setup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                String transitionName = b.getString("transition");
                mImageSlider.setTransitionName(transitionName);
            }
        }

        // The presenter gets the repository, this activity as its view, the event id and the event
        // if one was passed in. On the deep-link and notification paths that event is null.
        mPetEventDetailPresenter = new PetEventDetailPresenter(DependencyProvider.providePetEventsRepository(this), this, this, idEvent, mPetEvent);
        setPresenter(mPetEventDetailPresenter);

        setWsParams();

        mDescription = findViewById(R.id.descripcionPetEventDetail);
        mEventType = findViewById(R.id.txtEventType);
        mDateEvent = findViewById(R.id.fecha_perdida);
        mDistance = findViewById(R.id.distance);
        mGender = findViewById(R.id.txtGender);
        mSize = findViewById(R.id.txtSize);
        mAge = findViewById(R.id.txtAge);
        mBreed = findViewById(R.id.txtBreed);
        mPeculiarity = findViewById(R.id.txtPeculiarity);
        fab = findViewById(R.id.fab);
        collapser = findViewById(R.id.collapser);
        mMapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state, once, before getMapAsync is
        // called; the activity's later lifecycle calls are forwarded to it too.
        mMapView.onCreate(localSavedInstanceState);

        app_bar = findViewById(R.id.app_bar);

        action_share = (MenuItem) findViewById(R.id.action_share);
        action_favorite = (MenuItem) findViewById(R.id.action_favorite);
        action_chat = (MenuItem) findViewById(R.id.action_chat);

        chatView = findViewById(R.id.chatView);

        mViewRelated = findViewById(R.id.petevents_relatecontent);
        mLinearImageGreyRelated = findViewById(R.id.linearImageGreyRelated);
        nameRelated = findViewById(R.id.nameRelated);


        // Horizontal, not reversed: the related events scroll sideways.
        lLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mPetEventsAdapter = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, false, false);
        // The related list is created with 0 here; its search filter only arrives later, through
        // showRelated.
        mPetEventsPresenter = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(this), this, 0);
        mPetEventsListRelated = findViewById(R.id.petevents_list_related);

        setUpPetEventsList(lLayout, mPetEventsListRelated);

        // After a recreation the related section is shown at once, without waiting for a new list.
        if (savedInstanceState != null) {
            hideList(false);
        }

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Test ads are requested for the configured device only in debug builds.
        if (NorreLioApplication.DEBUG) {
            adBuilder.addTestDevice(getString(R.string.admob_test_device));
        }

        mAdView.loadAd(adBuilder.build());

        // Each creation logs one view_petEvent event. Event type and user id are added only when
        // an event object was passed in.
        fbAddEvent("view");

    } //fin onCreate

    /**
     * Any ACTION_VIEW intent counts as a deep link. onCreate and onBackPressed both check it.
     */
    private boolean isDeepLink() {
        return getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_VIEW);
    }

    /**
     * A positive "notification" extra marks a launch from a message; a missing extra reads as 0,
     * which is not such a launch.
     */
    private boolean cameFromMessage() {
        return getIntent().getIntExtra("notification", 0) > 0;
    }

    private AdView mAdView;

    /**
     * "view" logs view_petEvent, and any other string logs share_petEvent. The ids are added in
     * every case, even when they are 0.
     */
    private void fbAddEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putInt("id_pet", idPet);
        bundle.putInt("id_petEvent", idEvent);
        if (mPetEvent != null) {
            bundle.putString("event_type", mPetEvent.getPetEventTypeName());
            bundle.putInt("id_user", mPetEvent.getIdUser());
        }
        if (event.equals("view")) {
            mFirebaseAnalytics.logEvent("view_petEvent", bundle);
        } else {
            mFirebaseAnalytics.logEvent("share_petEvent", bundle);
        }

    }

    /**
     * Fixed size, a trigger offset of 0.15 and a fling factor of 0.25 set how the pager list snaps
     * between related cards.
     */
    private void setUpPetEventsList(LinearLayoutManager mLayout, RecyclerViewPager lvPetEvents) {

        lvPetEvents.setHasFixedSize(true);

        lvPetEvents.setLayoutManager(mLayout);
        lvPetEvents.setAdapter(mPetEventsAdapter);
        lvPetEvents.setLongClickable(true);
        lvPetEvents.setTriggerOffset(0.15f);
        lvPetEvents.setFlingFactor(0.25f);

        LinearLayoutManager layoutManager = (LinearLayoutManager) lvPetEvents.getLayoutManager();

    }

    private void setWsParams() {
        wsParams.clear();

        wsParams.put("um", "km");
        wsParams.put("lang", NorreLioApplication.LANG);

    }

    /**
     * lng comes before lat in this parameter list, and showRelated passes its values in that
     * order. The center and the radius are turned into a min and max lat/lng box.
     */
    private void setWsParamsRelated(int idEvent, int idType, int idAnimal, double lng, double lat, int breed, int color1, int color2) {

        // bounding[0] is used as the minimum corner and bounding[1] as the maximum corner of a
        // square around the pet, with RELATED_RADIUS as its half-size.
        GeoLocation[] bounding = GeoLocation.fromDegrees(lat, lng).boundingCoordinates(NorreLioApplication.RELATED_RADIUS, NorreLioApplication.EARTH_RADIUS);

        Log.d("PETRELATED", "setWsParamsRelated: Radius=" + NorreLioApplication.RELATED_RADIUS);
        Log.d("PETRELATED", "setWsParamsRelated: minLat=" + bounding[0].getLatitudeInDegrees());
        Log.d("PETRELATED", "setWsParamsRelated: maxLat=" + bounding[1].getLatitudeInDegrees());

        wsParamsRelated.clear();

        wsParamsRelated.put("idEvent", String.valueOf(idEvent));
        wsParamsRelated.put("lang", NorreLioApplication.LANG);//2 letters (es, en, ...)
        wsParamsRelated.put("lat", String.valueOf(lat));//Latitude (center point)
        wsParamsRelated.put("lng", String.valueOf(lng));//Longitude (center point)
        wsParamsRelated.put("minLat", String.valueOf(bounding[0].getLatitudeInDegrees()));//Minimum latitude (min point)
        wsParamsRelated.put("minLng", String.valueOf(bounding[0].getLongitudeInDegrees()));//Minimum longitude (min point)
        wsParamsRelated.put("maxLat", String.valueOf(bounding[1].getLatitudeInDegrees()));//Maximum latitude (max point)
        wsParamsRelated.put("maxLng", String.valueOf(bounding[1].getLongitudeInDegrees()));//Maximum longitude (max point)
        // Type, animal, breed and the first two colors come from the shown event. Every other
        // filter is fixed to 0, or to "0/0/0" for the date, so the search is widened on those
        // fields.
        wsParamsRelated.put("type", String.valueOf(idType));//Filter table PetEventType
        wsParamsRelated.put("animal", String.valueOf(idAnimal));//Filter table Animal (cat or dog)
        wsParamsRelated.put("breed", String.valueOf(breed));//Filter table Breed
        wsParamsRelated.put("color1", String.valueOf(color1));//Filter table Color
        wsParamsRelated.put("color2", String.valueOf(color2));//Filter table Color
        wsParamsRelated.put("color3", "0");//Filter table Color
        wsParamsRelated.put("gender", "0");//Filter table gender
        wsParamsRelated.put("size", "0");//Filter table sizetype
        wsParamsRelated.put("age", "0");//Filter table agetype
        wsParamsRelated.put("date", "0/0/0");//Date when it was found or lost
        wsParamsRelated.put("peculiar", "0");//Filter table peculiarity
        wsParamsRelated.put("um", "km");//(m, km)
    }

    @Override
    public void showMap(Double lat, Double lng, int animalId, int typeId) {
        latlngPet = new LatLng(lat, lng);
        petLocation = CameraUpdateFactory.newLatLngZoom(latlngPet, 15.0f);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The marker drawable is looked up by name at run time, so animal 1 with type 2
                // needs a drawable named ic_mkr_1_2.
                String marker = "ic_mkr_" + animalId + "_" + typeId;
                int id = getResources().getIdentifier(marker, "drawable", NorreLioApplication.PACKAGE_NAME);

                // Each load shows the event again, so the marker of the previous one goes first.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latlngPet)
                        .icon(BitmapDescriptorFactory.fromResource(id))
                );
                // Hides the map's own navigation toolbar, so a tap opens the app's full map screen
                // instead.
                mMap.getUiSettings().setMapToolbarEnabled(false);

                // Tapping anywhere on the map opens MapPointerActivity with the pet's coordinates,
                // event type and animal, captured from this call.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        Intent intent = new Intent(PetEventDetail.this, MapPointerActivity.class);
                        Log.d("PETEVENTDETAIL", "onClick: latitude=" + String.valueOf(lat) + " longitude=" + String.valueOf(lng));

                        intent.putExtra("latPetEvent", lat);
                        intent.putExtra("lngPetEvent", lng);
                        intent.putExtra("idEventType", typeId);
                        intent.putExtra("idAnimal", animalId);

                        startActivityForResult(intent, 1);

                    }
                });

                // Animates to the pet position at zoom 15 instead of jumping there.
                mMap.animateCamera(petLocation);
            }
        });

    }

    /**
     * Uses a toolbar with an empty title, so the collapsing layout shows the pet name set by
     * showName.
     */
    private void usarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Log.d("FAVHPH", "onCreateOptionsMenu: ");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_petevent_detail, menu);

        // The menu items exist only from here on. Until then action_favorite is null, which
        // showFav and onResume both check.
        action_share = menu.findItem(R.id.action_share);
        action_favorite = menu.findItem(R.id.action_favorite);
        action_chat = menu.findItem(R.id.action_chat);

        action_share.setVisible(true);
        // The favorite action starts hidden because the fab shows it while the app bar is
        // expanded.
        action_favorite.setVisible(false);


        AppBarLayout.OnOffsetChangedListener listener = new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar is fully collapsed when the offset's magnitude equals the scroll range.
                // With a range of 400, an offset of -400 gives 0 and shows the favorite item; an
                // offset of -150 gives -250 and hides it.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //  Collapsed

                    action_favorite.setVisible(true);
                } else {
                    //Expanded

                    action_favorite.setVisible(false);
                }
            }
        };

        app_bar.addOnOffsetChangedListener(listener);

        // showFav runs again here because the menu item now exists, so its checked icon can be
        // set.
        showFav(idEvent);
        // Runs on every menu creation, but the stored preference lets the tour show only once.
        showCaseView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_sharing_url));
            // The shared text is the base URL, then the event id, then the language, so id 42 with
            // "en" gives the base URL followed by 42?lang=en.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.base_url_share_detail)
                    + idEvent
                    + "?lang=" + NorreLioApplication.LANG);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.txt_share_url)));
            fbAddEvent("share");
            return true;
        } else if (id == R.id.action_favorite) {
            // The menu favorite triggers the fab's listener, so both go through the handler that
            // setFav installed.
            fab.callOnClick();
            return true;
        }else if (id == R.id.action_chat) {

            Intent intent = new Intent(PetEventDetail.this, ChatActivity.class);
            Bundle bundle = new Bundle();
            // The chat screen gets the current mPetEvent, which setPetEvent replaces once the
            // presenter supplies it.
            bundle.putParcelable("petEvent", mPetEvent);

            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 1);

            return true;
        }else if (id == android.R.id.home) {
            Log.d("HOMEASUP", "onOptionsItemSelected: ");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCaseView() {

        // The preference is read on a background thread, and the tour is shown through
        // runOnUiThread because it touches views.
        new Thread(new Runnable() {
            public void run() {

                Log.d("CASEVIEW", "zhowChat: dentro de run() PETEVENTDETAIL");

                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(NorreLioApplication.getContext());
                // A missing key reads as true, so the tour shows on the first visit only. The flag
                // is then set to false before the tour starts.
                boolean hasCaseShown = preference.getBoolean("hasShowChat", true);

                if(hasCaseShown){

                    Log.d("CASEVIEW", "hasShowChat: dentro de run() de UIThread PETEVENTDETAIL");
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putBoolean("hasShowChat", false);
                    editor.apply();


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Highlights the chat action, the map and the related-events title in
                            // that order, each with its title and message strings.
                            ShowCaseViewUtils.getTapSequence3(PetEventDetail.this, chatView, getString(R.string.msg_peteventdetail_chat), getString(R.string.msg_title_chat),
                                    mMapView, getString(R.string.msg_peteventdetail_map), getString(R.string.msg_title_map),
                                    nameRelated, getString(R.string.msg_peteventdetail_related), getString(R.string.msg_title_related)).start();

                        }
                    });
                }

            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        // Opened from a deep link or a notification: go back to the main screen.
        if (!isDeepLink() && !cameFromMessage()) {
            super.onBackPressed();
        } else {
            Log.d("DEEPLINK", "onBackPressed: count backstack =0");
            startActivity(new Intent(this, MainActivity.class));
        }

        // Runs on both paths. After MainActivity is started, this screen still finishes, with its
        // return transition when there is one.
        supportFinishAfterTransition();
    }

    private void hideList(boolean hide) {

        mViewRelated.setVisibility(hide ? View.GONE : View.VISIBLE);

    }

    /**
     * Replaces the whole related list, and hides the section when the new list is empty.
     */
    @Override
    public void showPetEvents(List<PetEvent> listPetEvents, int idType) {

        mPetEventsAdapter.replaceData(listPetEvents);

        if (listPetEvents.isEmpty()) {
            hideList(true);
        } else {
            hideList(false);
        }

    }

    @Override
    public void showLoadingState(boolean isLoading) {

        // Makes the grey placeholder row visible and starts a shimmer over it. A later stop hides
        // the row again.
        if (isLoading) {
            Log.d("FIFTYSHADES", "showLoadingState: progress start");
            mLinearImageGreyRelated.setVisibility(View.VISIBLE);
            fiftyShadesOf = FiftyShadesOf.with(this)
                    .on(R.id.linearImageGreyRelated)
                    .start();

        } else {
            // A stop before any start does nothing, because no shimmer handle exists yet.
            if (fiftyShadesOf != null) {
                mLinearImageGreyRelated.setVisibility(View.GONE);
                Log.d("FIFTYSHADES", "showLoadingState: progress stop");
                fiftyShadesOf.stop();
            }
        }

    }

    @Override
    public void showEmptyState() {

        mDescription.setText("");
        mDateEvent.setText("");
        mDistance.setText("");
        // Hides the whole detail layout and the related section, so only the toolbar is left.
        mDetailContainer.setVisibility(View.GONE);

        hideList(true);
    }

    @Override
    public void showPetEventsError(String message) {
        Toast.makeText(NorreLioApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPetEventsPage(List<PetEvent> listPetEvents) {
        // Appends a further page to the related list instead of replacing it, and shows the
        // section again.
        mPetEventsAdapter.addData(listPetEvents);
        hideList(false);
    }

    @Override
    public void showLoadMoreIndicator(boolean active) {

        if (!active) {
            Log.d("markers", "showLoadMoreIndicator: Finish");
            mPetEventsAdapter.dataFinishedLoading();
        } else {
            Log.d("markers", "showLoadMoreIndicator: Start");
            mPetEventsAdapter.dataStartedLoading();
        }

    }

    @Override
    public void allowMoreData(boolean allow) {
        // Tells the adapter whether another page of related events may still be requested.
        mPetEventsAdapter.setMoreData(allow);
    }

    @Override
    public void setPresenter(PetEventDetailMvp.Presenter presenter) {
        // Rejects a null presenter at once instead of failing later in onResume.
        mPetEventDetailPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showRelated(int idEvent, int idPet, String namePet, int idType, int idAnimal, double lngPet, double latPet, int idBreed, int color1, int color2) {
        // The filter is built before loading, and the first argument of loadPetEvents is true.
        setWsParamsRelated(idEvent, idType, idAnimal, lngPet, latPet, idBreed, color1, color2);
        nameRelated.setText(namePet);
        mPetEventsPresenter.loadPetEvents(true, wsParamsRelated);
    }

    @Override
    public void showPetEventError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressIndicator(boolean active) {

        if (active) {

            Log.d("FIFTYSHADES", "showProgressIndicator: progress start");
            // Starts a shimmer over the whole detail layout. It shares its handle with
            // showLoadingState.
            fiftyShadesOf = FiftyShadesOf.with(this)
                    .on(R.id.coordinatorPetEventDetail)
                    .start();

        } else {
            if (fiftyShadesOf != null) {
                Log.d("FIFTYSHADES", "showProgressIndicator: progress stop");
                fiftyShadesOf.stop();
            }
        }

    }

    @Override
    public void showDate(String date) {
        // Shows a difference computed from the event date and the app's output date format.
        mDateEvent.setText(DateUtils.getDateDiff(date, NorreLioApplication.DATE_OUTPUT));
    }

    @Override
    public void showDistance(String distance) {

        // Distance from the device's current location to the event's own coordinates in mPetEvent,
        // formatted to one decimal in the default locale, so 3.456 km shows as 3.5 followed by the
        // km label.
        mDistance.setText(String.format(Locale.getDefault(), "%.1f", LocationUtils.getDistanceLocation(
                mPetEvent.getLatPetEvent(),
                mPetEvent.getLngPetEvent(),
                LocationUtils.getCurrentLocation().getLatitudeInDegrees(),
                LocationUtils.getCurrentLocation().getLongitudeInDegrees(),
                "km"))
                + " " + getString(R.string.kms)
        );

    }

    @Override
    public void showEventType(int idType) {
        // Labels come from lookup tables keyed by id that the application loads.
        mEventType.setText(NorreLioApplication.hashEventType.get(idType));
    }

    @Override
    public void showSize(int idSize) {
        mSize.setText(NorreLioApplication.hashSize.get(idSize));
    }

    @Override
    public void showAge(int idAge) {
        mAge.setText(NorreLioApplication.hashAge.get(idAge));
    }

    @Override
    public void showGender(int idGender) {
        // The gender label is shown in upper case.
        mGender.setText(NorreLioApplication.hashGender.get(idGender).toUpperCase());
    }

    @Override
    public void showBreed(int idBreed, int idAnimal) {
        // Dogs use the dog breed table; every other animal id uses the cat table.
        if (idAnimal == NorreLioApplication.ANIMAL_DOG) {
            mBreed.setText(NorreLioApplication.hashBreedDog.get(idBreed));
        } else {
            mBreed.setText(NorreLioApplication.hashBreedCat.get(idBreed));
        }
    }

    @Override
    public void showColor(int color1, int color2, int color3) {
    }

    @Override
    public void showPeculiarity(int idPeculiarity) {

        mPeculiarity.setText(NorreLioApplication.hashPeculiarity.get(idPeculiarity));

    }

    @Override
    public void showPetStatus(int idPetStatus) {
    }

    @Override
    public void showName(String name) {
        collapser.setTitle(name);
    }

    @Override
    public void setFav(final String mToken, final int idUser, final int idPetEvent, final Boolean showAlways) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FAVORITO", "onClick: idUser=" + idUser);
                UserUtils.checkLogin(PetEventDetail.this, true);
                new FavPresenter(DependencyProvider.provideUsersRepository(NorreLioApplication.getContext()))
                        .clickFav(mToken, idUser, idPetEvent, showAlways, (FloatingActionButton) view, action_favorite);

            }
        });
    }

    @Override
    public void showNotesPetEvent(String notes) {

    }

    @Override
    public void showFav(int idPetEvent) {
        // Each call while the event is a favorite checks the menu item, then picks the icon from
        // the selector for that state. While the menu has not been created yet, action_favorite
        // is null, so neither the fab nor the icon changes.
        if (DbUtils.isFav(idPetEvent)) {

            if (action_favorite != null) {
                fab.setSelected(true);

                action_favorite.setChecked(true);
                // The selector is given a checked or empty state, and its current drawable for
                // that state becomes the menu icon.
                StateListDrawable selector = (StateListDrawable) getResources().getDrawable(R.drawable.toggle_selector_fav_white_menu);
                selector.setState(new int[]{action_favorite.isChecked() ? android.R.attr.state_checked : android.R.attr.state_empty});

                action_favorite.setIcon(selector.getCurrent());
                Log.d("FAVORITO", "showFav: ");

            }

        } else {
            Log.d("FAVORITO", "showFav: no entra");
        }
    }

    @Override
    public void setVars(int idPetEvent, int idPet, int petEventStatus) {

    }

    @Override
    public void setPetEvent(PetEvent mPetEvent) {
        this.mPetEvent = mPetEvent;
    }

    @Override
    public void showImage(String images, int cantImages) {

        // The adapter is built with idPet, which is 0 on the deep-link and notification paths, and
        // is filled from the image data and count the presenter gives.
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, idPet);
        adapter.fillAdapter(images, cantImages);
        mImageSlider.setAdapter(adapter);

    }

    @Override
    public void showLocation(double lng, double lat, int idType, int idAnimal) {

    }

    @Override
    public void showDescription(String description) {

        // An empty description hides its view entirely instead of leaving a blank line.
        if (!description.equals("")) {
            mDescription.setText(description);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle step is forwarded to the MapView so that it can start, resume, pause and
        // free its resources along with the activity.
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        Log.d("FAVHPH", "onResume: ");


        if (mDetailContainer != null) {

            // If the menu has not been created yet, it is invalidated so that onCreateOptionsMenu
            // runs and the favorite state can be shown.
            if (action_favorite == null) {
                Log.d("FAVHPH", "onResume: action_fav==null");
                supportInvalidateOptionsMenu();
            }
            setWsParams();
            // Reloads the event on every resume with fresh base parameters, so returning from the
            // map or chat screen shows the current data again.
            mPetEventDetailPresenter.loadPetEvent(wsParams, false);

        }

    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause, and stopped and destroyed before its
        // own stop and destroy, the reverse of the start order.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void login(String token, String idUser) {

    }

    @Override
    public void setPresenter(PetEventsMvp.Presenter presenter) {

    }

    @Override
    public void showEmptyState(boolean empty) {

    }
}
