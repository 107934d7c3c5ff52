/*
 * Keeps pet events in a static map keyed by event id. The map is shared by every instance and is
 * created lazily on the first save or deleteAll.
 */
package com.norrelio.data.users.datasource.memory;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.norrelio.petevents.domain.model.PetEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MemoryUserDataSource implements IMemoryUserDataSource {

    // Semi Singleton
    private static HashMap<Integer, PetEvent> mCachedPetEvents;
    private static MemoryUserDataSource INSTANCE;

    public static MemoryUserDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MemoryUserDataSource();
        }
        return INSTANCE;
    }

    @Override
    public List<PetEvent> get() {
        // Reading before any save or deleteAll throws NullPointerException here.
        Preconditions.checkNotNull(mCachedPetEvents, "mCachedPetEvents no puede ser null");
        // Returns a new list, so callers changing it do not touch the cache.
        List<PetEvent> petEvents = Lists.newArrayList(mCachedPetEvents.values());
        return petEvents;
    }

    @Override
    public void save(PetEvent petEvent) {
        // The first save or deleteAll creates the map as a LinkedHashMap, so get lists events in
        // first-insertion order.
        if (mapIsNull()) {
            mCachedPetEvents = new LinkedHashMap<>();
        }
        // A second event with the same id replaces the first but keeps its original position.
        mCachedPetEvents.put(petEvent.getIdEvent(), petEvent);
    }

    @Override
    public void deleteAll() {
        if (mapIsNull()) {
            mCachedPetEvents = new LinkedHashMap<>();
        }
        mCachedPetEvents.clear();
    }

    @Override
    public boolean mapIsNull() {
        return mCachedPetEvents == null;
    }
}
