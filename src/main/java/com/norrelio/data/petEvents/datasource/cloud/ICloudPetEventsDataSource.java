/*
 * Defines the remote pet event source as four operations, each reporting its outcome through a
 * PetEventServiceCallback.
 */
package com.norrelio.data.petEvents.datasource.cloud;

import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

public interface ICloudPetEventsDataSource {

    /**
     * One callback type serves both reads and writes. CloudPetEventsDataSource ends writes in
     * onPetEventFinished or onError and ends reads in onLoaded or onError, so
     * PetEventsRepository's write handlers leave the other two methods empty.
     */
    interface PetEventServiceCallback {
        void onPetEventLoaded(PetEvent petEvent);
        void onLoaded(List<PetEvent> petEvents);
        void onError(String message);
        void onPetEventFinished(String message);
    }

    void addPetEvent(User user, PetEvent petEvent, Map<String, String> params, PetEventServiceCallback callback);

    void updPetEvent(User user, int idEvent, PetEvent petEvent, Map<String, String> params, PetEventServiceCallback callback);

    void getPetEvents(PetEventServiceCallback callback, PetEventCriteria criteria, Map<String, String> params);

    void getPetEventById(PetEventServiceCallback callback,  int idEvent, Map<String, String> params);
}
