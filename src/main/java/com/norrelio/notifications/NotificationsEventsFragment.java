/*
 * Shows, in a two-column grid, the pet events linked to one stored notification, and opens an
 * event's detail screen when it is tapped. The notification id arrives through the fragment
 * arguments and is read in onCreate. onViewCreated reads the event ids stored for that id from the
 * local database, adds the current location and language into wsParams, and asks the presenter to
 * load events. The presenter answers through the PetEventsMvp.View methods: showPetEvents fills
 * the adapter, marks the notification as read and shows the list, while showEmptyState swaps in
 * the empty view. wsParams is shared state, so setWsParams must run before loadPetEvents.
 */
package com.norrelio.notifications;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventsAdapter;
import com.norrelio.petevents.PetEventsMvp;
import com.norrelio.petevents.PetEventsPresenter;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.DbUtils;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotificationsEventsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationsEventsFragment extends Fragment implements PetEventsMvp.View {
    /**
     * Argument key under which newInstance(long) stores the notification id that onCreate reads
     * back into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PetEventsAdapter mPetEventsAdapter;
    private PetEventsPresenter mPetEventsPresenter;
    private RecyclerView mPetEventsList;
    private View mEmptyView;
    private ProgressDialog pd;
    /**
     * Id of the notification whose events are shown; it stays 0 when the fragment was built with
     * the no-argument newInstance, so setWsParams then queries idNoti = 0.
     */
    private long mParam1;

    LinearLayoutManager lLayout;

    /**
     * Request parameters handed to the presenter; setWsParams clears and refills it before each
     * load, so no key from an earlier call survives.
     */
    HashMap<String, String> wsParams = new HashMap<>();

    public NotificationsEventsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NotificationsEventsFragment.
     */
    public static NotificationsEventsFragment newInstance() {
        NotificationsEventsFragment fragment = new NotificationsEventsFragment();
        return fragment;
    }
    /**
     * The id goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment through the empty constructor.
     */
    public static NotificationsEventsFragment newInstance(long param1) {
        NotificationsEventsFragment fragment = new NotificationsEventsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getLong(ARG_PARAM1);
        }

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // The adapter starts with an empty list and is filled later by showPetEvents or
        // showPetEventsPage; clicks go to mItemListener.
        mPetEventsAdapter = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener, false, false, true);

        // The presenter gets this fragment as its view, so its results come back through the show
        // methods below.
        mPetEventsPresenter = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(getActivity()), this, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.notificationevent_fragment, container, false);

        // Set up petevents view
        mPetEventsList = (RecyclerView) root.findViewById(R.id.petevents_list);

        mEmptyView = root.findViewById(R.id.noPetEvents);

        // Vertical grid with two columns; the same manager is kept in lLayout.
        lLayout = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // Tells RecyclerView that the list's own size does not change when items change.
        mPetEventsList.setHasFixedSize(true);
        mPetEventsList.setLayoutManager(lLayout);
        mPetEventsList.setAdapter(mPetEventsAdapter);
        mPetEventsList.setLongClickable(true);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_notifications);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When state is restored, the list is made visible; onViewCreated loads its events again.
        if (savedInstanceState != null) {
            hideList(false);
        }
        return root;
    }

    /**
     * Listener for clicks on petevents in the ListView.
     */
    private PetEventsAdapter.PetEventItemListener mItemListener = new PetEventsAdapter.PetEventItemListener() {
        // Sends the clicked event to PetEventDetail twice over, as a Parcelable and as its two
        // ids, all inside one bundle stored under the "bundle" extra, and animates the event image
        // as a shared element.
        @Override
        public void onPetEventClick(PetEvent clickedPetEvent, ImageView imgPetEvent) {
            // shuttle the clicked PetEvent to the Details activity
            Intent intent = new Intent(getActivity(), PetEventDetail.class);

            Bundle events = new Bundle();
            events.putParcelable("petEvent", clickedPetEvent);

            events.putInt("idEvent", clickedPetEvent.getIdEvent());
            events.putInt("idPet", clickedPetEvent.getIdPet());

            // The same transition name goes into the extras and into the animation options, so the
            // detail screen can match its image to this one.
            String transitionName = ViewCompat.getTransitionName(imgPetEvent);
            events.putString("transition", transitionName);

            intent.putExtra("bundle", events);

            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imgPetEvent,
                            transitionName);

            startActivity(intent, options.toBundle());
            // Swaps the default window animation for the slide animations; it runs right after
            // startActivity so it applies to this transition.
            getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.menu_notievent, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads on every new view: a fragment restored from saved state has a new, empty adapter.
        setWsParams(mParam1);
        // The load runs only after setWsParams has filled the map for the current mParam1.
        mPetEventsPresenter.loadPetEvents(false, wsParams);
    }

    /**
     * Builds the request map. ids is the comma-joined list of event ids stored for this
     * notification: rows with event ids 4, 9 and 12 give "4,9,12", and no rows give an empty
     * string. Location, language and the unit follow.
     */
    public void setWsParams(long idNoti) {
        wsParams.clear();
        //***************************************************************************************************
        //Recupero los ids de los eventos de la noti anterior para enviarselos al webservice
        //***************************************************************************************************
        String where = "idNoti = ?";
        // The selection argument binds idNoti, as text, to the ? placeholder.
        Cursor cursor = CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).query(NotificationEvents.class).withSelection(where,String.valueOf(idNoti)).getCursor();
        String ids = "";
        try {
            QueryResultIterable<NotificationEvents> itr = CupboardFactory.cupboard().withCursor(cursor).iterate(NotificationEvents.class);
            for (NotificationEvents myNoti : itr) {
                // Each id is followed by a comma, so the string ends with one extra comma whenever
                // any row matched.
                ids = ids + myNoti.getIdEvent()+",";
            }
            //remuevo la ultima coma
            if (!ids.isEmpty()) {
                // Drops that trailing comma, turning "4,9,12," into "4,9,12". The empty check
                // stops substring from being called with end index -1 when no row matched.
                ids = ids.substring(0,ids.length()-1);
            }
            Log.d("NOTIFYHPH", "setWsParams: ids="+ids);
        } finally {
            // Closing in finally releases the cursor even if iteration throws.
            cursor.close();
        }
        //***************************************************************************************************

        GeoLocation currentLocation = LocationUtils.getCurrentLocation();
        Log.d("LOCATIONHPH", "setWsParams: lat="+currentLocation.getLatitudeInDegrees());
        Log.d("LOCATIONHPH", "setWsParams: lng="+currentLocation.getLongitudeInDegrees());

        // Latitude and longitude are sent as decimal strings built by String.valueOf.
        wsParams.put("lat", String.valueOf(currentLocation.getLatitudeInDegrees()));
        wsParams.put("lng", String.valueOf(currentLocation.getLongitudeInDegrees()));
        wsParams.put("ids", ids);
        wsParams.put("lang", NorreLioApplication.LANG);
        // The distance unit is always sent as kilometres.
        wsParams.put("um", "km");

    }

    @Override
    public void setPresenter(PetEventsMvp.Presenter presenter) {

    }

    @Override
    public void showPetEvents(List<PetEvent> petEvents, int pEventType) {
        // Replaces all adapter rows with the loaded events, then marks mParam1 as read, so a
        // notification is marked read only once its events have arrived.
        mPetEventsAdapter.replaceData(petEvents);
        //Luego de carg√≥ cambia el estado de la noti a leida
        DbUtils.updNotiLeida(mParam1);
        hideList(false);
    }

    @Override
    public void showLoadingState(boolean show) {
        // Each show call creates a new ProgressDialog, and a hide call dismisses the one most
        // recently stored in pd.
        if (show) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.loadingData));
            pd.show();
        } else {
            pd.dismiss();
        }
    }

    @Override
    public void showEmptyState(boolean empty) {
        // true hides the grid and shows the no-events view; false does the reverse.
        hideList(empty);
    }

    /**
     * Keeps exactly one of the grid and the empty view visible.
     */
    private void hideList(boolean hide) {
        mPetEventsList.setVisibility(hide ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPetEventsError(String message) {
        Toast.makeText(NorreLioApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadMoreIndicator(boolean show) {
        // Passes the start and end of a page load on to the adapter.
        if (!show){
            Log.d("NOTIFYHPH", "showLoadMoreIndicator: Finish");
            mPetEventsAdapter.dataFinishedLoading();
        }else {
            Log.d("NOTIFYHPH", "showLoadMoreIndicator: Start");
            mPetEventsAdapter.dataStartedLoading();
        }
    }

    @Override
    public void allowMoreData(boolean allow) {
        // Tells the adapter whether further pages can follow.
        mPetEventsAdapter.setMoreData(allow);
    }

    @Override
    public void showPetEventsPage(List<PetEvent> petEvents) {
        // Appends a further page to the rows already shown, unlike showPetEvents, and does not
        // mark the notification read again.
        mPetEventsAdapter.addData(petEvents);
        hideList(false);
    }

    @Override
    public void showDate(String today) {}

}
