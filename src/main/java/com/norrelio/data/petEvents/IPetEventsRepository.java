/*
 * Declares the pet event operations offered to the rest of the app: reads answer through
 * GetPetEventsCallback and writes answer through PostPetEventListener. Every method but
 * refreshPetEvents returns void and gives back its outcome only through a callback argument.
 */
package com.norrelio.data.petEvents;

import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public interface IPetEventsRepository {

    interface GetPetEventsCallback {
        void onPetEventLoaded(PetEvent petEvent);
        void onPetEventsLoaded(List<PetEvent> petEvents);
        void onDataNotAvailable(String message);
    }

    void addPetEvent(User user, PetEvent petEvent, @QueryMap Map<String, String> params, PostPetEventListener callback);

    void updPetEvent(User user, int idEvent, PetEvent petEvent, @QueryMap Map<String, String> params, PostPetEventListener callback);

    interface PostPetEventListener {
        void onSuccess(String message);

        void onError(String errorMessage);
    }

    void getPetEvents(GetPetEventsCallback callback, PetEventCriteria criteria, @QueryMap Map<String, String> params);

    void getPetEventById(GetPetEventsCallback callback, int idEvent, @QueryMap Map<String, String> params, PetEventCriteria criteria);

    /**
     * Takes no callback; in PetEventsRepository it only marks that the next getPetEvents call must
     * go to the server.
     */
    void refreshPetEvents();
}
