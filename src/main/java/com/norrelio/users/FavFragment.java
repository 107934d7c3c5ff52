/*
 * Shows the signed-in user's favourite pet events in a two-column grid, acting as the
 * PetEventsMvp.View that a FavPresenter pushes results into. onCreate builds the adapter and
 * presenter, and onCreateView checks login, builds the grid and fills wsParams from the current
 * location and app language. onViewCreated then asks the presenter to load favourites with those
 * params, and the scroll listener sends the same request whenever it asks for more. Results arrive
 * through showPetEvents and showEmptyState, which switch between the list and the empty view, and
 * errors appear as a toast.
 */
package com.norrelio.users;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.norrelio.petevents.InfinityScrollListener;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventsAdapter;
import com.norrelio.petevents.PetEventsMvp;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavFragment extends Fragment implements PetEventsMvp.View {

    /**
     * Built directly in onCreate with this fragment as its view; setPresenter leaves it untouched.
     */
    private FavPresenter mFavPresenter;
    private PetEventsAdapter mAdapter;
    private View view;
    private RecyclerView mListView;
    private GridLayoutManager lLayout;
    private Context mContext = NorreLioApplication.getContext();
    /**
     * One shared map: setWsParams rebuilds it in place, and both the first load and every
     * onLoadMore pass this same instance to the presenter.
     */
    HashMap<String,String> wsParams = new HashMap<>();
    private View mEmptyView;
    private ProgressDialog pd;

    @Override
    public void setPresenter(PetEventsMvp.Presenter presenter) {

    }

    public FavFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter starts with an empty list; showPetEvents later replaces its whole contents.
        mAdapter = new PetEventsAdapter(new ArrayList<PetEvent>(0), mItemListener,false,false,true);
        // This must exist before onViewCreated calls loadFavs, and onCreate runs before the view
        // is created.
        mFavPresenter = new FavPresenter(DependencyProvider.provideUsersRepository(getActivity()), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The login check runs before any layout is inflated.
        checkLogin(getActivity());
        view = inflater.inflate(R.layout.fragment_fav, container, false);
        mListView = view.findViewById(R.id.petevents_list);
        mEmptyView = view.findViewById(R.id.noFavs);
        // GridLayoutManager extends LinearLayoutManager, so it fits setUpFavList's parameter and
        // the cast there; each row holds two items and scrolls vertically.
        lLayout = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        // The params must be filled here, before onViewCreated sends the first request with them.
        setWsParams();
        setUpFavList(lLayout);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_fav);
        mListView.setAdapter(mAdapter);
        // On restore the list is shown at once; onViewCreated loads it into the new adapter.
        if (savedInstanceState != null) {
            hideList(false);
        }
        return view;
    }


    public void checkLogin(Context activity){
        UserUtils.checkLogin(activity, true);
    }


    /**
     * Sets the layout manager and adapter, then adds a scroll listener that calls loadFavs
     * whenever InfinityScrollListener calls onLoadMore.
     */
    private void setUpFavList(LinearLayoutManager lLayout) {

        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(lLayout);
        mListView.setAdapter(mAdapter);
        // The cast holds because the manager set on the line above is a GridLayoutManager, which
        // is a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager)mListView.getLayoutManager();
        mListView.addOnScrollListener(new InfinityScrollListener(mAdapter, layoutManager) {

            @Override
            public void onLoadMore() {
                Log.d("PROFILE", "onLoadMore: Petsfragment" );
                // The same params are sent again, and the presenter's result reaches
                // showPetEvents, which replaces the adapter data instead of appending to it.
                mFavPresenter.loadFavs(wsParams);

            }
        });
    }

    /**
     * Clears the map first, so a repeated call leaves only the four current keys: lat and lng as
     * strings in degrees, um fixed to km, and the app language.
     */
    public void setWsParams() {
        wsParams.clear();
        // The result is dereferenced directly, so this call must return a location.
        GeoLocation currentLocation = LocationUtils.getCurrentLocation();
        wsParams.put("lat", String.valueOf(currentLocation.getLatitudeInDegrees()));
        wsParams.put("lng",String.valueOf(currentLocation.getLongitudeInDegrees()));
        wsParams.put("um","km");
        wsParams.put("lang",NorreLioApplication.LANG);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, including after a restore, with the params set in
        // onCreateView.
        mFavPresenter.loadFavs(wsParams);

    }


    /**
     * Opens PetEventDetail for a tapped item, passing the event as a Parcelable, its event and pet
     * ids, and the image's transition name.
     */
    private PetEventsAdapter.PetEventItemListener mItemListener = new PetEventsAdapter.PetEventItemListener() {
        @Override
        public void onPetEventClick(PetEvent clickedEvent, ImageView imageView) {
            Intent intent = new Intent(getActivity(), PetEventDetail.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("petEvent", clickedEvent);
            bundle.putInt("idEvent", clickedEvent.getIdEvent());
            bundle.putInt("idPet", clickedEvent.getIdPet());
            // The same transition name goes into the bundle and into the scene-transition options,
            // so the detail screen can match its shared image.
            String transitionName = ViewCompat.getTransitionName(imageView);
            bundle.putString("transition",transitionName);
            intent.putExtra("bundle", bundle);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),imageView,ViewCompat.getTransitionName(imageView));
            startActivity(intent, options.toBundle());
        }

    };

    /**
     * Keeps exactly one of the list and the empty view visible; hide=true shows the empty view.
     */
    private void hideList(boolean hide) {
        mListView.setVisibility(hide ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyState(boolean show) {
       hideList(show);
    }

    @Override
    public void showPetEvents(List<PetEvent> petEvents, int pEventType) {
        // hideList(false) shows the list even for an empty result; for that case FavPresenter
        // follows with showEmptyState(true), which shows the empty view instead.
        mAdapter.replaceData(petEvents);
        hideList(false);
    }

    @Override
    public void showDate(String date) {

    }

    @Override
    public void showPetEventsError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void allowMoreData(boolean allow) {

    }

    @Override
    public void showLoadMoreIndicator(boolean show) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showPetEventsPage(List<PetEvent> petEvents) {

    }

    /**
     * Does the same work for show=true and show=false: it dismisses pd when one exists and
     * refreshes the adapter.
     */
    @Override
    public void showLoadingState(boolean show) {
        // A presenter callback can arrive after the view is gone, and getView() is then null.
        if (getView() == null) {
            return;
        }

        if(pd!=null)
            pd.dismiss();
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());
    }


}
