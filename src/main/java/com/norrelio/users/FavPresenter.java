/*
 * Loads a user's favourite pet events from a UsersRepository and pushes them into a
 * PetEventsMvp.View, and toggles a single favourite on the server. loadFavs shows the loading
 * state, refreshes the repository, then asks for the favourites of the stored user. Success hands
 * the list to processPetEvents, while failure ends the loading state and shows any error text.
 * clickFav posts a FavParams and, from the server's answer, sets the button icon, adds or deletes
 * the local favourite record, shows a toast and sets the menu item's checked icon.
 */
package com.norrelio.users;

import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.users.IUsersRepository;
import com.norrelio.data.users.UsersRepository;
import com.norrelio.petevents.PetEventsMvp;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.DbUtils;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.http.QueryMap;

public class FavPresenter implements FavMvp.Presenter {

    /**
     * Null when built with the one-argument constructor; loadFavs calls this view, so such an
     * instance only suits clickFav.
     */
    private final PetEventsMvp.View mPetEventsView;

    private final UsersRepository mUsersRepository;

    public FavPresenter(@NonNull UsersRepository usersRepository, @NonNull PetEventsMvp.View petEventsView) {
        // checkNotNull throws NullPointerException here at construction, not later inside a
        // callback.
        mUsersRepository = Preconditions.checkNotNull(usersRepository);
        mPetEventsView = Preconditions.checkNotNull(petEventsView);

    }

    public FavPresenter(@NonNull UsersRepository usersRepository) {
        mUsersRepository = Preconditions.checkNotNull(usersRepository);
        mPetEventsView = null;

    }

    @Override
    public void loadFavs(@QueryMap  Map<String, String> params) {

        // Loading is shown before the request, and both callbacks end it with
        // showLoadingState(false).
        mPetEventsView.showLoadingState(true);
        // Called on every load, so each scroll-triggered load refreshes the repository again.
        mUsersRepository.refreshPetEvents();
        mUsersRepository.getFavsUser(new IUsersRepository.GetFavsCallback() {
            @Override
            public void onFavsLoaded(List<PetEvent> petEvents) {
                mPetEventsView.showLoadingState(false);
                processPetEvents(petEvents);
            }

            @Override
            public void onDataNotAvailable(String error) {
                mPetEventsView.showLoadingState(false);
                mPetEventsView.showLoadMoreIndicator(false);
                // A null error ends loading with no message shown.
                if (error != null) {
                    mPetEventsView.showPetEventsError(error);
                }
            }
        }, PrefUtil.get().getUser(),params);

    }


    @Override
    public void clickFav(final String token , final int idUser , final int idEvent
                         , boolean isFav, final FloatingActionButton fab , final MenuItem fav) {
        final FavParams mFavParams = new FavParams(idUser, idEvent);
        // Only onSuccessFav and onError act; onSuccess does nothing for this request.
        mUsersRepository.addFav(PrefUtil.get().getUser(), mFavParams, new IUsersRepository.OnAuthenticateListener() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onSuccessFav(FavResponse okFav) {
                Log.d("FAV", "onSuccessFav: okFav=" + okFav);
                // Only the exact message "true" counts as now a favourite; Objects.equals is
                // null-safe, so a null message takes the else branch and deletes the local record.
                if (Objects.equals(okFav.message, "true")) {
                    // The raw server message goes to setFavIcon in both branches.
                    ViewUtils.setFavIcon(okFav.message, fab);
                    DbUtils.saveFav(idEvent);
                    Toast.makeText(NorreLioApplication.getContext(), R.string.add_fav, Toast.LENGTH_SHORT).show();
                } else {
                    ViewUtils.setFavIcon(okFav.message, fab);
                    DbUtils.delFav(idEvent);
                    Toast.makeText(NorreLioApplication.getContext(), R.string.del_fav, Toast.LENGTH_SHORT).show();
                }
                // The menu item is checked as the server answered, and its icon is then taken
                // from the selector in that state.
                fav.setChecked(Objects.equals(okFav.message, "true"));
                // setState with state_checked or state_empty makes the selector pick the matching
                // item, and getCurrent returns it; for example a checked item gets the selector's
                // checked drawable.
                StateListDrawable stateFav = (StateListDrawable) NorreLioApplication.getContext().getResources().getDrawable(R.drawable.toggle_selector_fav_white_menu);
                int [] state = {fav.isChecked() ?android.R.attr.state_checked: android.R.attr.state_empty };
                stateFav.setState(state);
                fav.setIcon(stateFav.getCurrent());
            }

            @Override
            public void onError(String msg) {
                Log.d("FAV", "onError: mFavParams.idEvent="+mFavParams.idEvent);
                Log.d("FAV", "onError: mFavParams.idUser="+mFavParams.idUser);
                Log.d("FAV", "onError: error="+msg);
                Toast.makeText(NorreLioApplication.getContext(), R.string.error_action, Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Both branches pass the list to showPetEvents first and then set the empty state; the order
     * matters because FavFragment's showPetEvents shows the list and showEmptyState(true) then
     * replaces it with the empty view.
     */
    private void processPetEvents(List<PetEvent> petEvents) {
        if (petEvents.isEmpty()) {
            // Show empty state
            mPetEventsView.showPetEvents(petEvents, 0);
            mPetEventsView.showEmptyState(true);
        } else {
            mPetEventsView.showPetEvents(petEvents, 0);
            mPetEventsView.showEmptyState(false);
        }
    }
    /**
     * Answer to addFav; only a message equal to "true" marks the event as a favourite.
     */
    public class FavResponse {
       String message;

        public FavResponse(String message) {
            this.message = message;
        }
    }

    /**
     * Body of the add-favourite request; its package-private fields are also read by the onError
     * logging.
     */
    public class FavParams {
        int idUser;
        int idEvent;

        public FavParams(int idUser, int idEvent) {
            this.idUser = idUser;
            this.idEvent = idEvent;
        }
    }
}
