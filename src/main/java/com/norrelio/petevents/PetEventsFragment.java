/*
 * Shows three horizontal, paged lists of pet events near the device (lost, found and for
 * adoption), each with its own adapter and presenter pair created in onCreate. onViewCreated and
 * the pull-to-refresh listener both ask every presenter to load, using a parameter map that
 * setWsParams builds for that event type. The presenters reply through the PetEventsMvp.View
 * callbacks, which pick the matching adapter and section by event type. The cantEmptyResponses
 * counter links the three separate replies so that the shared empty view appears only when all
 * three lists are empty. While loading, the sections are swapped for animated grey placeholders.
 * An error shows an error view whose retry button runs the refresh listener again, and the toolbar
 * menu opens settings or puts a map fragment on top.
 */
package com.norrelio.petevents;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.MapsFragment;
import com.norrelio.R;
import com.norrelio.SettingsActivity;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.RecyclerViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The slider and page-change listener methods only log or do nothing; the View contract methods
 * are the ones the presenters call.
 */
public class PetEventsFragment extends Fragment implements PetEventsMvp.View,
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    /**
     * There is one adapter, presenter, list and layout manager for each event type: the unsuffixed
     * set holds lost events, set 2 holds found events and set 3 holds adoption events, matching
     * how showPetEvents routes by TYPE_LOST, TYPE_FOUND and TYPE_ADOPT.
     */
    private PetEventsAdapter mPetEventsAdapter;
    private PetEventsAdapter mPetEventsAdapter2;
    private PetEventsAdapter mPetEventsAdapter3;
    private PetEventsPresenter mPetEventsPresenter;
    private PetEventsPresenter mPetEventsPresenter2;
    private PetEventsPresenter mPetEventsPresenter3;
    /**
     * The empty and error views cover the whole screen; they do not belong to any one list.
     */
    private View mEmptyView, mErrorView;
    private AppCompatButton btnInvite, btnRetry;
    private RelativeLayout mPetEventsContentLost, mPetEventsContentFound, mPetEventsContentAdopt;
    /**
     * These are grey placeholder blocks that stand in for the three lists during loading;
     * fiftyShadesOf animates them.
     */
    private LinearLayout mLinearImageGrey1, mLinearImageGrey2, mLinearImageGrey3;
    private RecyclerViewPager mPetEventsList;
    private RecyclerViewPager mPetEventsList2;
    private RecyclerViewPager mPetEventsList3;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The listener is kept in a field so the retry button can run the same reload as a swipe.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListner;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FiftyShadesOf fiftyShadesOf;

    /**
     * Counts the empty list replies of one load of the three lists. The empty view is shown only
     * when it reaches 3. It is cleared there, in onCreateView and at each refresh.
     */
    private int cantEmptyResponses;

    private AdView mAdView;

    LinearLayoutManager lLayout;
    LinearLayoutManager lLayout2;
    LinearLayoutManager lLayout3;

    /**
     * Listener for clicks on petevents in the RecyclerView.
     */
    private PetEventsAdapter.PetEventItemListener mItemListener = new PetEventsAdapter.PetEventItemListener() {
        @Override
        public void onPetEventClick(PetEvent clickedPetEvent, ImageView gridImageView) {

            // The event goes in whole as a Parcelable, and its event and pet ids are added
            // separately; all of it sits in one nested bundle under the key "bundle", so the
            // detail screen must unpack that bundle first.
            Intent selectedPetEventIntent = new Intent(getActivity(), PetEventDetail.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("petEvent", clickedPetEvent);
            bundle.putInt("idEvent", clickedPetEvent.getIdEvent());
            bundle.putInt("idPet", clickedPetEvent.getIdPet());

            // The tapped image's transition name is sent to the detail screen and is also used as
            // the shared-element name below, so the two screens can match the image during the
            // animation.
            String transitionName = ViewCompat.getTransitionName(gridImageView);
            bundle.putString("transition", transitionName);

            selectedPetEventIntent.putExtra("bundle", bundle);

            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            gridImageView, ViewCompat.getTransitionName(gridImageView));

            startActivity(selectedPetEventIntent, options.toBundle());
            // This is called right after startActivity so that it sets the enter and exit
            // animations for this launch.
            getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
        }
    };

    public static PetEventsFragment newInstance() {
        return new PetEventsFragment();
    }

    /**
     * The body is empty because the fragment creates its three presenters itself in onCreate and
     * passes itself to them as the view.
     */
    @Override
    public void setPresenter(PetEventsMvp.Presenter presenter) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called.
        this.setHasOptionsMenu(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Each adapter starts with an empty list, so the RecyclerViews can be bound in
        // onCreateView before any data arrives.
        mPetEventsAdapter = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, false, false);
        // Each presenter gets its own repository and this fragment as its view, so all three
        // report to the same callbacks and are told apart by event type.
        mPetEventsPresenter = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(getActivity()), this, 0);

        mPetEventsAdapter2 = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, false, false);
        mPetEventsPresenter2 = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(getActivity()), this, 0);

        mPetEventsAdapter3 = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, false, false);
        mPetEventsPresenter3 = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(getActivity()), this, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_petevents, container, false);

        // The counter is reset here because a new view starts a fresh load of all three lists.
        cantEmptyResponses = 0;

        mPetEventsContentLost = (RelativeLayout) root.findViewById(R.id.petevents_contentLost);
        mPetEventsContentFound = (RelativeLayout) root.findViewById(R.id.petevents_contentFound);
        mPetEventsContentAdopt = (RelativeLayout) root.findViewById(R.id.petevents_contentAdopt);
        mPetEventsList = (RecyclerViewPager) root.findViewById(R.id.petevents_list);
        mPetEventsList2 = (RecyclerViewPager) root.findViewById(R.id.petevents_list2);
        mPetEventsList3 = (RecyclerViewPager) root.findViewById(R.id.petevents_list3);
        mEmptyView = root.findViewById(R.id.noPetEvents);
        mErrorView = root.findViewById(R.id.errorPetEvents);
        btnInvite = (AppCompatButton) root.findViewById(R.id.btnInvite);
        btnRetry = (AppCompatButton) root.findViewById(R.id.btnRetry);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        mLinearImageGrey1 = (LinearLayout) root.findViewById(R.id.linearImageGrey1);
        mLinearImageGrey2 = (LinearLayout) root.findViewById(R.id.linearImageGrey2);
        mLinearImageGrey3 = (LinearLayout) root.findViewById(R.id.linearImageGrey3);
        TextView txtType = (TextView) root.findViewById(R.id.title);
        TextView txtType2 = (TextView) root.findViewById(R.id.title2);
        TextView txtType3 = (TextView) root.findViewById(R.id.title3);

        // Each list needs its own layout manager, because one instance can't be attached to two
        // RecyclerViews.
        lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        lLayout2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        lLayout3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_invite_url_msg));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.base_url_invite_detail));

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txt_invite_url_title)));
                // The event is logged once the chooser has been started, so it counts opens of the
                // chooser, not finished shares.
                fbAddEvent();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the refresh listener, which resets the empty counter and reloads
                // all three lists with forceUpdate set to true.
                mSwipeRefreshListner.onRefresh();
            }
        });

        // setUpPetEventsList returns the same list it configures, so these assignments leave the
        // fields unchanged.
        mPetEventsList = setUpPetEventsList(lLayout, mPetEventsList, mPetEventsAdapter);
        mPetEventsList2 = setUpPetEventsList(lLayout2, mPetEventsList2, mPetEventsAdapter2);
        mPetEventsList3 = setUpPetEventsList(lLayout3, mPetEventsList3, mPetEventsAdapter3);
        // mSwipeRefreshListner is assigned here, and the retry handler above depends on it.
        setUptRefreshLayout();
        // The fragment's toolbar becomes the support action bar, so the home menu shows on it.
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) root.findViewById(R.id.toolbar));

        return root;
    }

    public void fbAddEvent() {
        Bundle params = new Bundle();
        params.putInt("id_user", PrefUtil.get().getIdUser());
        mFirebaseAnalytics.logEvent("invite_friends", params);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item returns true at once; the map item commits its transaction and then
        // falls through to the super call.
        switch (item.getItemId()) {
            case R.id.menu_item_filter:
                Intent filterIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(filterIntent);
                return true;
            case R.id.menu_item_map:
                // The map is placed in petevents_container through the child fragment manager and
                // added to the back stack, so Back removes it and shows the lists again.
                Fragment mapsFragment = new MapsFragment();
                FragmentTransaction mapsTransaction = getChildFragmentManager().beginTransaction();
                mapsTransaction.replace(R.id.petevents_container, mapsFragment);
                mapsTransaction.addToBackStack(null);
                mapsTransaction.commit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load the three event lists, also when restoring from a saved instance, since onCreate
        // has made new, empty adapters.
        Log.d("Home Concurrency", "onViewCreated: loadPetEvents");
        // forceUpdate is false on this first load and true on swipe or retry.
        mPetEventsPresenter.loadPetEvents(false, setWsParams(NorreLioApplication.TYPE_LOST));
        Log.d("Home Concurrency", "onViewCreated: loadPetEvents2");
        mPetEventsPresenter2.loadPetEvents(false, setWsParams(NorreLioApplication.TYPE_FOUND));
        Log.d("Home Concurrency", "onViewCreated: loadPetEvents3");
        mPetEventsPresenter3.loadPetEvents(false, setWsParams(NorreLioApplication.TYPE_ADOPT));

        //AdView banner
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // In debug builds, the configured device is registered as an ad test device.
        if (NorreLioApplication.DEBUG) {
            adRequest.addTestDevice(getString(R.string.admob_test_device));
        }
        mAdView.loadAd(adRequest.build());
    }

    /**
     * The parameters share names with the fields, so the body configures only the list that is
     * passed in.
     */
    private RecyclerViewPager setUpPetEventsList(LinearLayoutManager lLayout, RecyclerViewPager mPetEventsList, PetEventsAdapter mPetEventsAdapter) {
        mPetEventsList.setHasFixedSize(true);
        mPetEventsList.setLayoutManager(lLayout);
        mPetEventsList.setAdapter(mPetEventsAdapter);
        mPetEventsList.setLongClickable(true);
        // All three lists get the same paging thresholds.
        mPetEventsList.setTriggerOffset(0.15f);
        mPetEventsList.setFlingFactor(0.25f);
        return mPetEventsList;
    }

    private void setUptRefreshLayout() {

        // Set the progress colors of the SwipeRefreshLayout.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.primaryColor), ContextCompat.getColor(getActivity(), R.color.accentColor), ContextCompat.getColor(getActivity(), R.color.darkPrimaryColor));
        mSwipeRefreshListner = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is reset before the three loads so that it counts only this round of
                // replies.
                cantEmptyResponses = 0;
                Log.d("Home Concurrency", "onRefresh: loadPetEvents");
                mPetEventsPresenter.loadPetEvents(true, setWsParams(NorreLioApplication.TYPE_LOST));
                Log.d("Home Concurrency", "onRefresh: loadPetEvents2");
                mPetEventsPresenter2.loadPetEvents(true, setWsParams(NorreLioApplication.TYPE_FOUND));
                Log.d("Home Concurrency", "onRefresh: loadPetEvents3");
                mPetEventsPresenter3.loadPetEvents(true, setWsParams(NorreLioApplication.TYPE_ADOPT));
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshListner);
    }

    /**
     * Builds the query map for one event type: the current position, a bounding box from
     * getCurrentCoordinates (index 0 gives the min keys, index 1 the max keys) and all other
     * filters set to "0".
     */
    public HashMap<String, String> setWsParams(int pEventType) {
        HashMap<String, String> params = new HashMap<>();
        GeoLocation myLocation = LocationUtils.getCurrentLocation();
        GeoLocation[] coordinates = LocationUtils.getCurrentCoordinates(myLocation);

        Log.d("MAPLOCATION", "setWsParams: myLocation Lat: " + myLocation.getLatitudeInDegrees());
        Log.d("MAPLOCATION", "setWsParams: myLocation Lng: " + myLocation.getLongitudeInDegrees());
        Log.d("MAPLOCATION", "setWsParams: Min Lat: " + coordinates[0].getLatitudeInDegrees());
        Log.d("MAPLOCATION", "setWsParams: Min Lng: " + coordinates[0].getLongitudeInDegrees());
        Log.d("MAPLOCATION", "setWsParams: Max Lat: " + coordinates[1].getLatitudeInDegrees());
        Log.d("MAPLOCATION", "setWsParams: Max Lng: " + coordinates[1].getLongitudeInDegrees());

        params.clear();
        // Degrees are sent as String.valueOf text; for example, a latitude of 12.5 becomes "12.5".
        params.put("lat", String.valueOf(myLocation.getLatitudeInDegrees()));
        params.put("lng", String.valueOf(myLocation.getLongitudeInDegrees()));
        params.put("minLat", String.valueOf(coordinates[0].getLatitudeInDegrees()));
        params.put("minLng", String.valueOf(coordinates[0].getLongitudeInDegrees()));
        params.put("maxLat", String.valueOf(coordinates[1].getLatitudeInDegrees()));
        params.put("maxLng", String.valueOf(coordinates[1].getLongitudeInDegrees()));

        params.put("type", String.valueOf(pEventType));
        // The remaining filters are "0", both date filters are the string "0/0/0", and the unit is
        // fixed to km.
        params.put("animal", "0");
        params.put("gender", "0");
        params.put("size", "0");
        params.put("age", "0");
        params.put("date", "0" + "/" + "0" + "/" + "0");
        params.put("dateNotify", "0" + "/" + "0" + "/" + "0");
        params.put("breed", "0");
        params.put("color1", "0");
        params.put("color2", "0");
        params.put("color3", "0");
        params.put("peculiar", "0");
        params.put("lang", NorreLioApplication.LANG);
        params.put("um", "km");
        Log.d("Home Concurrency", "setWsParams: " + params.get("type") + " EventType=" + pEventType);
        return params;
    }

    @Override
    public void showDate(String pDate) {

    }

    @Override
    public void showPetEvents(List<PetEvent> petEvents, int pEventType) {
        // Runs once per list reply. For example, if lost is empty, found has items and adopt is
        // empty, the counter goes 1, 1, 2 and the empty view stays hidden; only three empty
        // replies in one round bring it to 3.
        boolean emptyListPE = false;
        Log.d("GETPETEVENTS", "showPetEvents: petEvents Empty=" + petEvents.isEmpty());
        if (petEvents.isEmpty()) {
            emptyListPE = true;
            cantEmptyResponses = cantEmptyResponses + 1;
        } else {
            // Any non-empty reply hides the error and empty overlays and shows the banner, even if
            // another list has failed.
            mAdView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }

        if (pEventType == NorreLioApplication.TYPE_LOST) {
            // The adapter receives the list even when it is empty; hideList then hides that
            // section.
            mPetEventsAdapter.replaceData(petEvents);
        } else if (pEventType == NorreLioApplication.TYPE_FOUND) {
            mPetEventsAdapter2.replaceData(petEvents);
        } else if (pEventType == NorreLioApplication.TYPE_ADOPT) {
            mPetEventsAdapter3.replaceData(petEvents);
        }
        hideList(emptyListPE, pEventType);
        Log.d("GETPETEVENTS", "showPetEvents: " + "cantEmptyResponses=" + cantEmptyResponses);
        if (cantEmptyResponses == 3) {
            showEmptyState(true);
            // Resetting right after showing the empty view makes the next round count from zero.
            cantEmptyResponses = 0;
        }
    }

    @Override
    public void showLoadingState(final boolean active) {
        // When the fragment has no view, the callback is ignored, because the widgets below belong
        // to the layout.
        if (getView() == null) {
            return;
        }
        // setRefreshing is posted to the layout's queue so that it runs once the layout is
        // attached; called directly during setup, the spinner may not appear.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(active);
            }
        });
        // Starting a load hides the ad and all three sections and animates the placeholders; each
        // section comes back later through hideList as its reply arrives.
        if (active) {
            Log.d("FIFTYSHADES", "showLoadingState: progress start");
            mLinearImageGrey1.setVisibility(View.VISIBLE);
            mLinearImageGrey2.setVisibility(View.VISIBLE);
            mLinearImageGrey3.setVisibility(View.VISIBLE);
            showContent(!active);

            fiftyShadesOf = FiftyShadesOf.with(getActivity())
                    .on(R.id.linearImageGrey1, R.id.linearImageGrey2, R.id.linearImageGrey3)
                    .start();
        } else {
            // This branch only acts if an earlier active call created the animation; it does not
            // call showContent, so sections come back only through the replies.
            if (fiftyShadesOf != null) {
                mLinearImageGrey1.setVisibility(View.GONE);
                mLinearImageGrey2.setVisibility(View.GONE);
                mLinearImageGrey3.setVisibility(View.GONE);
                Log.d("FIFTYSHADES", "showLoadingState: progress stop");
                fiftyShadesOf.stop();
            }
        }
    }

    @Override
    public void showEmptyState(boolean empty) {
        Log.d("GETPETEVENTS", "showEmptyState: showEmptyState=" + empty);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the ad and all three sections together. mAdView needs the null check because it is
     * looked up in onViewCreated after the loads have started.
     */
    private void showContent(boolean active) {

        if (mAdView != null) {
            mAdView.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        mPetEventsContentAdopt.setVisibility(active ? View.VISIBLE : View.GONE);
        mPetEventsContentLost.setVisibility(active ? View.VISIBLE : View.GONE);
        mPetEventsContentFound.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * When hide is true, the matching section is set to GONE; an event type outside the three
     * leaves every section unchanged.
     */
    private void hideList(boolean hide, int pEventType) {

        Log.d("Home Concurrency", "hideList: Hide:" + hide + " Type:" + pEventType);
        if (pEventType == NorreLioApplication.TYPE_LOST) {
            mPetEventsContentLost.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else if (pEventType == NorreLioApplication.TYPE_FOUND) {
            mPetEventsContentFound.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else if (pEventType == NorreLioApplication.TYPE_ADOPT) {
            mPetEventsContentAdopt.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showPetEventsError(String error) {
        Log.d("ERRORHPH", "showPetEventsError: " + error);
        mErrorView.setVisibility(View.VISIBLE);
        showContent(false);
    }

    @Override
    public void showPetEventsPage(List<PetEvent> petEvents) {
        // An added page is routed by its first event's type, so the page must be non-empty and
        // hold one type only; on an empty list, get(0) throws IndexOutOfBoundsException.
        if (petEvents.get(0).getIdPetEventType() == NorreLioApplication.TYPE_LOST) {
            mPetEventsAdapter.addData(petEvents);
            hideList(false, NorreLioApplication.TYPE_LOST);
        } else if (petEvents.get(0).getIdPetEventType() == NorreLioApplication.TYPE_FOUND) {
            mPetEventsAdapter2.addData(petEvents);
            hideList(false, NorreLioApplication.TYPE_FOUND);
        } else if (petEvents.get(0).getIdPetEventType() == NorreLioApplication.TYPE_ADOPT) {
            mPetEventsAdapter3.addData(petEvents);
            hideList(false, NorreLioApplication.TYPE_ADOPT);
        }
    }

    @Override
    public void showLoadMoreIndicator(final boolean active) {
        // The load-more state goes to the lost-events adapter, whichever presenter calls.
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
        // As with the indicator, only the lost-events adapter is told whether more pages exist.
        mPetEventsAdapter.setMoreData(allow);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }
}
