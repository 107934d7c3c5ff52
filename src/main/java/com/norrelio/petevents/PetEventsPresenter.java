/*
 * Drives a paged list of pet events for an MVP view. Each loadPetEvents call either restarts at
 * page one after asking the repository to refresh, or moves on to the next page. It then requests
 * that page through a PagingPetEventCriteria sized by PETEVENTS_LIMIT. The repository answers
 * through a callback, which hides the indicators and passes the results to processPetEvents. That
 * method decides whether to replace or append the list and whether the view may ask for more. The
 * page number and the first-load flag persist between calls.
 */
package com.norrelio.petevents;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.norrelio.data.petEvents.IPetEventsRepository;
import com.norrelio.data.petEvents.PetEventsRepository;
import com.norrelio.petevents.domain.criteria.PagingPetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public class PetEventsPresenter implements PetEventsMvp.Presenter {

    /**
     * Page size passed to every criteria, so page 3 covers items 20 to 29.
     */
    public static final int PETEVENTS_LIMIT = 10;

    private final PetEventsRepository mPetEventsRepository;
    private final PetEventsMvp.View mPetEventsView;
    /**
     * Cleared only after a successful load, so a failed first load is retried as a full reload.
     */
    private boolean isFirstLoad = true;
    /**
     * One-based page index; reset to 1 on reload and incremented before each load-more request.
     */
    private int mCurrentPage = 1;

    public PetEventsPresenter(PetEventsRepository petEventsRepository, PetEventsMvp.View petEventsView, int petId) {
        mPetEventsRepository = Preconditions.checkNotNull(petEventsRepository);
        mPetEventsView = Preconditions.checkNotNull(petEventsView);
    }


    @Override
    public void loadPetEvents(boolean forceUpdate, @QueryMap final Map<String, String> params) {

        // The first call always reloads even when forceUpdate is false, because there is no list
        // to append to yet.
        final boolean reallyReload = forceUpdate || isFirstLoad;
        Log.d("markers", "loadPetEvents: ");

        if (reallyReload) {
            Log.d("markers", "loadPetEvents reallyReload ");
            mPetEventsView.showLoadingState(true);
            // The refresh is requested before getPetEvents so that page one is read from the
            // refreshed data.
            mPetEventsRepository.refreshPetEvents();
            mCurrentPage = 1;
        } else {
            Log.d("markers", "loadPetEvents else reallyReload ");
            mPetEventsView.showLoadMoreIndicator(true);
            mCurrentPage++;
        }

        PagingPetEventCriteria eventCriteria = new PagingPetEventCriteria(mCurrentPage, PETEVENTS_LIMIT);
        mPetEventsRepository.getPetEvents(new IPetEventsRepository.GetPetEventsCallback() {

            @Override
            public void onPetEventsLoaded(List<PetEvent> pets) {
                mPetEventsView.showLoadingState(false);
                // params must be non-null here; its "type" entry, if present, picks the event type
                // shown by the view.
                processPetEvents(pets, reallyReload, params.get("type"));
                isFirstLoad = false;
            }

            @Override
            public void onDataNotAvailable(String errorMessage) {
                mPetEventsView.showLoadingState(false);
                mPetEventsView.showLoadMoreIndicator(false);
                mPetEventsView.showPetEventsError(errorMessage);
            }

            @Override
            public void onPetEventLoaded(PetEvent pet) {

            }
        }, eventCriteria, params);
    }

    /**
     * A reload replaces the whole list, while a non-reload appends a page. An empty result
     * disables further paging, and a non-empty one, even a partial page, keeps it enabled.
     */
    private void processPetEvents(List<PetEvent> pets, boolean reload, String petEventType) {

        int type = 0;
        if (petEventType != null) {
            Log.d("EVENTTYPE", "processPetEvents: petEventType=" + petEventType);
            // A non-numeric type string makes Integer.valueOf throw NumberFormatException; when no
            // type is given, 0 is used.
            type = Integer.valueOf(petEventType);
        }

        if (pets.isEmpty()) {
            Log.d("GETPETEVENTS", "processPetEvents: empty TRUE");
            if (reload) {
                Log.d("GETPETEVENTS", "processPetEvents: reload TRUE");
                // An empty reload still calls showPetEvents so the view clears its list.
                mPetEventsView.showPetEvents(pets, type);
            } else {
                Log.d("GETPETEVENTS", "processPetEvents: showEmptyState");
                mPetEventsView.showLoadMoreIndicator(false);
            }
            mPetEventsView.allowMoreData(false);
        } else {
            if (reload) {
                mPetEventsView.showPetEvents(pets, type);
            } else {
                mPetEventsView.showLoadMoreIndicator(false);
                mPetEventsView.showPetEventsPage(pets);
            }
            mPetEventsView.allowMoreData(true);
        }
    }

}
