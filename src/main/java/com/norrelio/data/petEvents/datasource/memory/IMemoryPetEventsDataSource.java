/*
 * Contract for an in-memory pet-event store: callers save events, filter them with a
 * PetEventCriteria, clear them, and ask whether the storage exists yet.
 */
package com.norrelio.data.petEvents.datasource.memory;

import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;

import java.util.List;

public interface IMemoryPetEventsDataSource {

    List<PetEvent> find(PetEventCriteria searchCriteria);
    void save(PetEvent petEvent);
    List<PetEvent> findById(PetEventCriteria searchCriteria);
    void deleteAll();
    boolean mapIsNull();
}
