/*
 * Drives a pet event detail screen. It either shows an event handed in at construction or fetches
 * one by id from the repository, then pushes each field to the detail view and the favorite state
 * to an optional favorite view. It also sends new and edited events to the repository. On a
 * successful add it subscribes the device to a messaging topic named by the new event id and logs
 * an analytics event. Each repository callback hides the progress indicator before it updates the
 * view.
 */
package com.norrelio.petevents;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.petEvents.IPetEventsRepository;
import com.norrelio.data.petEvents.PetEventsRepository;
import com.norrelio.petevents.domain.criteria.PagingPetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavMvp;
import com.norrelio.util.PrefUtil;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class PetEventDetailPresenter implements PetEventDetailMvp.Presenter {

    private final PetEventsRepository mPetEventsRepository;

    private final PetEventDetailMvp.View mPetEventDetailView;

    private final FavMvp.View mFavView;

    /**
     * Event supplied by the caller; when it is non-null, loadPetEvent shows it and never calls the
     * repository.
     */
    private PetEvent mPetEvent;

    /**
     * Id of the event to fetch; 0 with no forced update leads to the empty state instead of a
     * request.
     */
    private int mPetEventId; // id del Registro

    private boolean isFirstLoad = true;

    /**
     * Page number for the paging criteria; nothing here changes it, so every fetch asks for page
     * 1.
     */
    private int mCurrentPage = 1;

    /**
     * Assigned in addPetEvent before the repository call, so the success callback can log with it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The repository and the detail view must be non-null, since checkNotNull throws otherwise.
     * favView may be null, and every favorite call checks for that.
     */
    PetEventDetailPresenter(PetEventsRepository petEventsRepository,
                            PetEventDetailMvp.View petEventDetailView, FavMvp.View favView, int idEvent, PetEvent petEvent) {
        mPetEventId = idEvent;
        mPetEventsRepository = Preconditions.checkNotNull(petEventsRepository);
        mPetEventDetailView = Preconditions.checkNotNull(petEventDetailView);
        mFavView = favView;
        mPetEvent = petEvent;
    }

    @Override
    public void loadPetEvent(@QueryMap Map<String, String> filterOptions, boolean forceUpdate) {
        Log.d("markers", "loadPetEvents: ");

        // A preloaded event takes precedence over both the id and forceUpdate, so no progress
        // indicator or request happens in that case.
        if (mPetEvent != null){
            processPetEvents(mPetEvent);
            return;
        }

        // For example, id 0 with forceUpdate false shows the empty state, while id 0 with
        // forceUpdate true still goes to the repository.
        if (mPetEventId == 0 && !forceUpdate) {
            mPetEventDetailView.showEmptyState();
            return;
        }

        mPetEventDetailView.showProgressIndicator(true);

        Log.d("markers", "loadPetEvent " + filterOptions);
        Log.d("markers", "loadPetEvent idEvent" + mPetEventId);

        // Built from the current page and the list screen's page size, and passed along with the
        // id and filters.
        PagingPetEventCriteria criteria = new PagingPetEventCriteria(mCurrentPage, PetEventsPresenter.PETEVENTS_LIMIT);
        mPetEventsRepository.getPetEventById(new IPetEventsRepository.GetPetEventsCallback() {

            @Override
            public void onPetEventsLoaded(List<PetEvent> petEvents) {
                mPetEventDetailView.showProgressIndicator(false);
                processPetEvents(petEvents.get(0));
            }

            @Override
            public void onPetEventLoaded(PetEvent pet) {
                mPetEventDetailView.showProgressIndicator(false);
                showPetEvent(pet);
                setFav(pet);
            }

            @Override
            public void onDataNotAvailable(String error) {
                mPetEventDetailView.showProgressIndicator(false);
                mPetEventDetailView.showEmptyState();
                mPetEventDetailView.showPetEventError(error);
            }
        }, mPetEventId, filterOptions, criteria);

    }

    /**
     * Shared by the preloaded path and the list callback: it fills the view first, then updates
     * the favorite state.
     */
    private void processPetEvents(PetEvent petEvent) {
        showPetEvent(petEvent);
        setFav(petEvent);
    }

    @Override
    public void addPetEvent(PetEvent mPetEventParams, @QueryMap Map<String, String> filterOptions) {
        // Read before the asynchronous call and held in a final local, so the success callback can
        // put it in the analytics bundle.
        final String localTypeName = mPetEventParams.getPetEventTypeName();

        /* _______________ begin Firebase Analytics Event ______________*/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
        /* ______________ end  Firebase Analytics Event______________ */

        mPetEventsRepository.addPetEvent(PrefUtil.get().getUser(), mPetEventParams, filterOptions, new IPetEventsRepository.PostPetEventListener() {

            @Override
            public void onSuccess(String petEventId) {
                Log.d("ADDPETEVENT", "onSuccess: IdPet: " + petEventId);

                Toast.makeText(
                        NorreLioApplication.getContext(),
                        R.string.addSuccess,
                        Toast.LENGTH_SHORT
                ).show();

                // Subscribing to a topic named by the new event id lets this device receive
                // messages sent to that event's topic.
                FirebaseMessaging.getInstance().subscribeToTopic(petEventId);
                /* _______________ begin Firebase Analytics Event ______________*/
                Bundle params = new Bundle();
                // The analytics event carries the new id, the event type name read earlier, and
                // the id of the stored user.
                params.putString("id_petEvent", petEventId);
                params.putString("event_type", localTypeName);
                params.putInt("id_user", PrefUtil.get().getIdUser());
                mFirebaseAnalytics.logEvent("new_petEvent", params);
        /* ______________ end  Firebase Analytics Event______________ */

                mPetEventDetailView.showProgressIndicator(false);

            }

            @Override
            public void onError(String error) {
                Log.d("ADDPETEVENT", "onError: error=" + error);
                mPetEventDetailView.showProgressIndicator(false);
                mPetEventDetailView.showPetEventError(NorreLioApplication.getContext().getString(R.string.error_action));
            }

        });
    }

    @Override
    public void updPetEvent(PetEvent mPetEventParams, @QueryMap Map<String, String> filterOptions) {

        // The event's own id selects the record to update; both outcomes are reported through the
        // same listener type that addPetEvent uses.
        mPetEventsRepository.updPetEvent(PrefUtil.get().getUser(), mPetEventParams.getIdEvent(), mPetEventParams, filterOptions, new IPetEventsRepository.PostPetEventListener() {
            @Override
            public void onSuccess(String resp) {
                Log.d("ADDPETEVENT", "onSuccess: IdPet: " + resp);
                mPetEventDetailView.showProgressIndicator(false);
                Toast.makeText(NorreLioApplication.getContext(), R.string.addSuccess, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String error) {
                Log.d("ADDPETEVENT", "onError: mPetEventParams.idEvent=" + mPetEventParams.getIdEvent());
                Log.d("ADDPETEVENT", "onError: mPetEventParams.idUser=" + mPetEventParams.getIdUser());
                Log.d("ADDPETEVENT", "onError: error=" + error);

                mPetEventDetailView.showProgressIndicator(false);
                mPetEventDetailView.showPetEventError(NorreLioApplication.getContext().getString(R.string.error_action));

            }
        });
    }

    /**
     * Hands each field to its own view method. Note that showLocation receives longitude before
     * latitude, while showMap receives latitude first.
     */
    private void showPetEvent(PetEvent petEvent) {
        mPetEventDetailView.setPetEvent(petEvent);
        mPetEventDetailView.showImage(petEvent.getImagePath(), petEvent.getCantImages());
        mPetEventDetailView.showDate(petEvent.getDatePetEvent());
        mPetEventDetailView.showName(petEvent.getNamePet());
        mPetEventDetailView.showMap(petEvent.getLatPetEvent(), petEvent.getLngPetEvent(), petEvent.getIdAnimal(), petEvent.getIdPetEventType());
        mPetEventDetailView.showDescription(petEvent.getNotesPetEvent());
        mPetEventDetailView.showEventType(petEvent.getIdPetEventType());
        mPetEventDetailView.showGender(petEvent.getIdGender());
        mPetEventDetailView.showSize(petEvent.getIdSize());
        mPetEventDetailView.showAge(petEvent.getIdAge());
        mPetEventDetailView.showBreed(petEvent.getIdBreed(), petEvent.getIdAnimal());
        mPetEventDetailView.showColor(petEvent.getIdColor1(), petEvent.getIdColor2(), petEvent.getIdColor3());
        mPetEventDetailView.showPeculiarity(petEvent.getIdPeculiarity());
        mPetEventDetailView.setVars(petEvent.getIdEvent(), petEvent.getIdPet(), petEvent.getPetEventStatus());
        mPetEventDetailView.showLocation(petEvent.getLngPetEvent(), petEvent.getLatPetEvent(), petEvent.getIdPetEventType(), petEvent.getIdAnimal());
        mPetEventDetailView.showNotesPetEvent(petEvent.getNotesPetEvent());
        mPetEventDetailView.showRelated(petEvent.getIdEvent(), petEvent.getIdPet(),  petEvent.getNamePet(), petEvent.getIdPetEventType(), petEvent.getIdAnimal(), petEvent.getLngPetEvent(), petEvent.getLatPetEvent(), petEvent.getIdBreed(), petEvent.getIdColor1(), petEvent.getIdColor2());

        mPetEventDetailView.showDistance(petEvent.getDistance());

        // The favorite view is optional, so the heart is only drawn when one was given.
        if (mFavView != null){
            mFavView.showFav(petEvent.getIdEvent());
        }

    }

    /**
     * Sends the stored token, the user id and the event id with true to the favorite view, and
     * does nothing when no favorite view exists.
     */
    private void setFav(PetEvent petEvent) {
        if (mFavView != null){
            mFavView.setFav(PrefUtil.get().getToken(), PrefUtil.get().getIdUser(), petEvent.getIdEvent(), true);
        }
    }
}
