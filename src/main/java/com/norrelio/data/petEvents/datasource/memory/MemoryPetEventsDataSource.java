/*
 * Keeps pet events in a process-wide map keyed by event id, and answers queries by handing every
 * cached event to a PetEventCriteria for filtering. The map is created lazily by save or
 * deleteAll, so find needs one of those to have run first; mapIsNull lets callers check that.
 */
package com.norrelio.data.petEvents.datasource.memory;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MemoryPetEventsDataSource implements IMemoryPetEventsDataSource {


    /**
     * Static, so all instances share one cache; it stays null until save or deleteAll creates it.
     */
    private static HashMap<Integer, PetEvent> mCachedPetEvents;

    @Override
    public List<PetEvent> find(PetEventCriteria searchCriteria) {
        Preconditions.checkNotNull(mCachedPetEvents, "mCachedPetEvents no puede ser null");
        // Values are copied into a new list in insertion order, so match works on a snapshot of
        // the map.
        return searchCriteria.match(Lists.newArrayList(mCachedPetEvents.values()));
    }

    @Override
    public void save(PetEvent petEvent) {
        if (mCachedPetEvents == null) {
            mCachedPetEvents = new LinkedHashMap<>();
        }
        // A second event with the same id replaces the first and keeps the first one's insertion
        // position.
        mCachedPetEvents.put(petEvent.getIdEvent(), petEvent);
    }

    @Override
    public List<PetEvent> findById(PetEventCriteria searchCriteria) {
        return searchCriteria.match(Lists.newArrayList(mCachedPetEvents.values()));
    }

    @Override
    public void deleteAll() {
        if (mCachedPetEvents == null) {
            mCachedPetEvents = new LinkedHashMap<>();
        }
        mCachedPetEvents.clear();
    }

    @Override
    public boolean mapIsNull() {
        return mCachedPetEvents == null;
    }
}
