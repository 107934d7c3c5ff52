/*
 * A filter that picks a subset of pet events.
 */
package com.norrelio.petevents.domain.criteria;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.List;

public interface PetEventCriteria {

    List<PetEvent> match(List<PetEvent> input);
}
