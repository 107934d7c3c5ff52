/*
 * Contract for an in-memory pet event cache: list, save, clear, and check whether it exists.
 */
package com.norrelio.data.users.datasource.memory;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.List;

public interface IMemoryUserDataSource {
    List<PetEvent> get();
    void save(PetEvent petEvent);
    void deleteAll();
    boolean mapIsNull();
}
