/*
 * Contract for loading and deleting a user's pets, with every outcome reported through
 * GetPetsCallback.
 */
package com.norrelio.data.users;

import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public interface IPetsRepository {

    /**
     * Loads report through onPetsLoaded and failures through onDataNotAvailable; deletions report
     * through onSuccess, which carries no data.
     */
    interface GetPetsCallback {

        void onPetsLoaded(List<Pet> pets);

        void onDataNotAvailable(String error);

        void onSuccess();
    }

    void refreshPets();

    void getPets(User user, GetPetsCallback getPetsCallback, @QueryMap Map<String, String> options);

    void getPetById(User user, GetPetsCallback getPetsCallback, int id, @QueryMap Map<String, String> options);

    void delPet(User user, int idPet, @QueryMap Map<String, String> options, GetPetsCallback getPetsCallback);
}
