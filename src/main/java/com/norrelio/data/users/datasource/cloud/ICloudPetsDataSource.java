/*
 * Contract for asynchronous pet requests whose results come back through PetServiceCallback rather
 * than as return values.
 */
package com.norrelio.data.users.datasource.cloud;

import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public interface ICloudPetsDataSource {
    /**
     * onLoaded carries list replies from the lookups, onSuccess carries a deletion's String reply,
     * and onError carries any failure message.
     */
    interface PetServiceCallback {
        void onLoaded(List<Pet> pets);
        void onError(String error);

        void onSuccess(String success);
    }
    void getPets(User user, PetServiceCallback callback, Map<String, String> params);

    void getPetById(User user, PetServiceCallback callback, int idPet, @QueryMap Map<String, String> params);

    void delPet(User user, int idPet, Map<String, String> params, PetServiceCallback callback);
}
