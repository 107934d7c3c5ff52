/*
 * Defines how the view and presenter talk: the presenter's one load call takes a force-update flag
 * and a map of query parameters, and the View methods are the callbacks that return results,
 * errors, extra pages and loading state.
 */
package com.norrelio.petevents;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PetEventsMvp {

    interface View {
        void setPresenter(Presenter presenter);

        void showPetEvents(List<PetEvent> petEvents, int pEventType);

        void showLoadingState(boolean active);

        void showEmptyState(boolean empty);

        void showPetEventsError(String error);

        void showPetEventsPage(List<PetEvent> petEvents);

        void showLoadMoreIndicator(boolean active);

        void allowMoreData(boolean allow);

        void showDate(String pDate);
    }

    interface Presenter {

        void loadPetEvents(boolean forceUpdate, @QueryMap Map<String, String> params);

    }
}
