/*
 * Serves pet events by combining an in-memory store with the cloud source, and sends add and
 * update requests straight to the cloud. Reads go through getPetEvents, which answers from memory
 * unless refreshPetEvents has set the reload flag, or the memory store reports a null map and
 * finds no match. A server read replaces the whole memory store and then filters it with the
 * caller's criteria, while lookups by id always go to the server. Every cloud call is preceded by
 * a connectivity check, and when offline the network_error string is reported instead.
 */
package com.norrelio.data.petEvents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.norrelio.R;
import com.norrelio.data.petEvents.datasource.cloud.ICloudPetEventsDataSource;
import com.norrelio.data.petEvents.datasource.memory.IMemoryPetEventsDataSource;
import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.domain.User;
import com.norrelio.util.NetWorkUtils;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

import static com.google.common.base.Preconditions.checkNotNull;

public class PetEventsRepository implements IPetEventsRepository {

    private final IMemoryPetEventsDataSource mMemoryPetEventsDataSource;
    private final ICloudPetEventsDataSource mCloudPetEventsDataSource;
    private final ConnectivityManager mConnectivityManager;
    private final Context mContext;

    /**
     * Set by refreshPetEvents and cleared only in refreshMemoryDataSource after a successful
     * server read. A failed or offline reload therefore leaves it set, and the next getPetEvents
     * tries the server again.
     */
    private boolean mReload = false;


    public PetEventsRepository(IMemoryPetEventsDataSource memoryPetEventsDataSource, ICloudPetEventsDataSource cloudPetEventsDataSource, Context context) {
        mMemoryPetEventsDataSource = checkNotNull(memoryPetEventsDataSource);
        mCloudPetEventsDataSource = checkNotNull(cloudPetEventsDataSource);
        mContext = checkNotNull(context);
        // Used by NetWorkUtils.isNetworkAvailable before each cloud call.
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void addPetEvent(User user, PetEvent petEvent, @QueryMap Map<String, String> params, PostPetEventListener callback) {

        // Offline, the cloud source is never called and the network error text goes straight to
        // onError.
        if (NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            // Only onPetEventFinished and onError are forwarded. The memory store and mReload are
            // left as they were, so cached lists lack the new event until refreshPetEvents is
            // called.
            mCloudPetEventsDataSource.addPetEvent(user, petEvent, params, new ICloudPetEventsDataSource.PetEventServiceCallback() {
                @Override
                public void onPetEventFinished(String result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onPetEventLoaded(PetEvent pet) {

                }

                @Override
                public void onLoaded(List<PetEvent> pets) {

                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            callback.onError(mContext.getString(R.string.network_error));
        }
    }

    @Override
    public void updPetEvent(User user, int idEvent, PetEvent petEvent, @QueryMap Map<String, String> params, PostPetEventListener callback) {

        // Same flow as addPetEvent, including the offline network_error path; the memory store is
        // not updated with the change either.
        if (NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            mCloudPetEventsDataSource.updPetEvent(user, idEvent, petEvent, params, new ICloudPetEventsDataSource.PetEventServiceCallback() {
                @Override
                public void onPetEventFinished(String result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onPetEventLoaded(PetEvent pet) {

                }

                @Override
                public void onLoaded(List<PetEvent> pets) {

                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            callback.onError(mContext.getString(R.string.network_error));
        }
    }


    @Override
    public void getPetEvents(GetPetEventsCallback callback, PetEventCriteria criteria, @QueryMap Map<String, String> params) {

        // There are three cases. If memory is present and no reload is pending, the answer comes
        // from memory even when the filter finds nothing. A pending reload always goes to the
        // server. A null memory map without a pending reload tries find first and falls back to
        // the server only when find returns an empty list. For example, right after
        // refreshPetEvents the server is asked whatever memory holds.
        if (!mMemoryPetEventsDataSource.mapIsNull() && !mReload) {
            getPetEventsFromMemory(callback, criteria);
        } else {
            if (mReload) {
                getPetEventsFromServer(callback, criteria, params);
            } else {
                List<PetEvent> findResult = mMemoryPetEventsDataSource.find(criteria);
                if (findResult.size() > 0) {
                    callback.onPetEventsLoaded(findResult);
                } else {
                    getPetEventsFromServer(callback, criteria, params);
                }
            }
        }
    }

    @Override
    public void getPetEventById(GetPetEventsCallback callback, int idEvent, @QueryMap Map<String, String> params, PetEventCriteria criteria) {
        // Always asks the server; memory is neither read first nor refilled on this path.
        getPetEventByIdFromServer(callback, idEvent, params, criteria);
    }

    private void getPetEventsFromMemory(GetPetEventsCallback callback, PetEventCriteria criteria) {
        List<PetEvent> petEvents = mMemoryPetEventsDataSource.find(criteria);
        callback.onPetEventsLoaded(petEvents);
    }

    /**
     * The cloud request gets null criteria and only params, so filtering by criteria happens
     * afterwards against the refreshed memory store.
     */
    public void getPetEventsFromServer(GetPetEventsCallback callback, PetEventCriteria criteria, @QueryMap Map<String, String> params) {

        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onDataNotAvailable(mContext.getString(R.string.network_error));
            return;
        }

        mCloudPetEventsDataSource.getPetEvents(new ICloudPetEventsDataSource.PetEventServiceCallback() {

            @Override
            public void onPetEventLoaded(PetEvent pet) {

            }

            @Override
            public void onLoaded(List<PetEvent> pets) {
                // Memory must be replaced before the read so that the caller's criteria filter the
                // fresh server list; this step also clears mReload.
                refreshMemoryDataSource(pets);
                getPetEventsFromMemory(callback, criteria);
            }

            @Override
            public void onError(String message) {
                callback.onDataNotAvailable(message);
            }

            @Override
            public void onPetEventFinished(String result) { }

        }, null, params);

    }

    private void getPetEventByIdFromServer(GetPetEventsCallback callback, int idEvent, @QueryMap Map<String, String> params, PetEventCriteria criteria) {

        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onDataNotAvailable(mContext.getString(R.string.network_error));
            return;
        }

        Log.d("Detail", "getPetEventByIdFromServer: petEventId=" + idEvent);

        mCloudPetEventsDataSource.getPetEventById(new ICloudPetEventsDataSource.PetEventServiceCallback() {

            @Override
            public void onPetEventLoaded(PetEvent petEvent) {
                Log.d("Detail", "getPetEventByIdFromServer: petEvents=" + petEvent);
                // A single event is only null-checked. The caller then gets the criteria-filtered
                // memory list through onPetEventsLoaded, not the event itself.
                checkNotNull(petEvent, "petEvents no puede ser null");
                getPetEventsFromMemory(callback, criteria);
            }

            @Override
            public void onLoaded(List<PetEvent> pets) {
                checkNotNull(pets);
                // The id lookup arrives as a list and its first element is reported as the event.
                // An empty list therefore throws IndexOutOfBoundsException, and a null one fails
                // checkNotNull.
                callback.onPetEventLoaded(pets.get(0));
            }

            @Override
            public void onError(String message) {
                callback.onDataNotAvailable(message);
            }

            @Override
            public void onPetEventFinished(String result) { }

        }, idEvent, params);

    }

    private void refreshMemoryDataSource(List<PetEvent> petEvents) {
        // Clearing first means events no longer returned by the server disappear from memory
        // instead of staying beside the new ones.
        mMemoryPetEventsDataSource.deleteAll();
        for (PetEvent petEvent : petEvents) {
            mMemoryPetEventsDataSource.save(petEvent);
            Log.d("Detail", "refreshMemoryDataSource: petEvent.idEvent=" + petEvent.getIdEvent());
        }
        mReload = false;
    }

    public void refreshPetEvents() {
        mReload = true;
    }

}
