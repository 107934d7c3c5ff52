/*
 * Contract for user, pet-editing and favourite requests, all answered asynchronously through one
 * UserServiceCallback.
 */
package com.norrelio.data.users.datasource.cloud;

import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

public interface ICloudUsersDataSource {

    /**
     * One callback type serves every request, so each implementation calls only the methods that
     * fit its reply. Lists go to onLoaded, String replies to onUserFinished and favourite results
     * to onFavFinished, while failures go to onError or onAuthFailed.
     */
    interface UserServiceCallback {
        void onLoaded(List<PetEvent> events);
        void onError(String error);
        void onAuthFinished(User user);
        void onUserFinished(String response);
        void onAuthFailed(String message);
        void onFavFinished(FavPresenter.FavResponse response);
    }

    void addUser(User user, UserServiceCallback callback);
    void addPet(User user, Pet pet, UserServiceCallback callback);
    void updPet(User user, int idPet, Pet pet, UserServiceCallback callback);
    void getFavsUser(final UserServiceCallback callback, User user, Map<String, String> params);
    void addFav(User user, FavPresenter.FavParams params, UserServiceCallback callback);

}
