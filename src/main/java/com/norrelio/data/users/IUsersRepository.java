/*
 * Contract for user-centred operations: registering users, adding and updating pets, adding and
 * listing favourite pet events, and refreshing or ending session state.
 */
package com.norrelio.data.users;

import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public interface IUsersRepository {

    interface GetFavsCallback {

        void onFavsLoaded(List<PetEvent> favs);

        void onDataNotAvailable(String error);
    }

    /**
     * Add and update operations finish with onSuccess carrying the id string the server returned.
     * addFav finishes with onSuccessFav, and failures go to onError.
     */
    interface OnAuthenticateListener {

        void onSuccess(String result);

        void onSuccessFav(FavPresenter.FavResponse result);

        void onError(String message);
    }

    /**
     * Marks cached favourites as stale so that the next getFavsUser call goes to the server.
     */
    void refreshPetEvents();

    void getFavsUser(GetFavsCallback getEventsCallback, User user, @QueryMap Map<String, String> options);

    void addFav(User user, FavPresenter.FavParams favParams, OnAuthenticateListener authenticateListener);

    void addUser(User mLoggedUser, OnAuthenticateListener authenticateListener);

    void addPet(User mLoggedUser, Pet pet, OnAuthenticateListener authenticateListener);

    void updPet(User mLoggedUser, int idPet, Pet pet, OnAuthenticateListener authenticateListener);

    void closeSession();
}
