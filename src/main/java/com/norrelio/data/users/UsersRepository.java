/*
 * Handles user accounts, pets and favourite pet events through the cloud user data source, holds
 * favourites in a memory data source, and passes their ids to DbUtils. One shared instance comes
 * from getInstance. Write operations check connectivity, call the cloud source, and forward only
 * the callback outcomes that matter to each operation. Favourite reads come from memory unless
 * refreshPetEvents has set mReload or memory is empty. A server load refills memory, clears
 * mReload, and answers from memory.
 */
package com.norrelio.data.users;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.data.users.datasource.cloud.ICloudUsersDataSource;
import com.norrelio.data.users.datasource.memory.IMemoryUserDataSource;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;
import com.norrelio.util.DbUtils;
import com.norrelio.util.NetWorkUtils;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public class UsersRepository implements IUsersRepository {


    private final ICloudUsersDataSource mUserService;
    private boolean mReload = false;
    private final Resources mResources;
    private final ConnectivityManager mConnectivityManager;
    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static UsersRepository INSTANCE = null;

    /**
     * Memory store for the user's favourite pet events, refilled by refreshMemoryDataSource.
     */
    private final IMemoryUserDataSource mMemoryPetEventsDataSource;

    private UsersRepository(ICloudUsersDataSource usersRemoteDataSource, IMemoryUserDataSource userDataSource, Context context) {
        mUserService = Preconditions.checkNotNull(usersRemoteDataSource);
        // Only the connectivity service and the resources are kept from the context, not the
        // context itself.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mResources = context.getResources();
        mMemoryPetEventsDataSource = Preconditions.checkNotNull(userDataSource);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static UsersRepository getInstance(ICloudUsersDataSource usersRemoteDataSource, IMemoryUserDataSource userDataSource, Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UsersRepository(usersRemoteDataSource, userDataSource, context);
        }
        return INSTANCE;
    }

    @Override
    public void refreshPetEvents() {
        mReload = true;
    }

    @Override
    public void addUser(User user, final OnAuthenticateListener callback) {

        // When offline, the listener gets the platform's httpErrorBadUrl text as the error
        // message, not the app's network_error string used by the favourites load.
        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onError(mResources.getString(android.R.string.httpErrorBadUrl));
            return;
        }
        // Only onUserFinished and onAuthFailed reach the listener; the other callbacks are empty,
        // so an outcome reported through them produces no call to the listener.
        mUserService.addUser(user, new ICloudUsersDataSource.UserServiceCallback() {
            @Override
            public void onUserFinished(String iduser) {
                callback.onSuccess(iduser);
            }

            @Override
            public void onAuthFailed(String error) {
                callback.onError(error);
            }

            @Override
            public void onError(String error) {
                return;
            }

            @Override
            public void onAuthFinished(User user) {
                return;
            }

            @Override
            public void onLoaded(List<PetEvent> petEvents) {
                return;
            }

            @Override
            public void onFavFinished(FavPresenter.FavResponse favResponse) {
                return;
            }
        });
    }

    @Override
    public void addPet(User user, Pet pet, final OnAuthenticateListener callback) {

        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onError(mResources.getString(android.R.string.httpErrorBadUrl));
            return;
        }

        // The new pet's id arrives through onUserFinished, the same callback user registration
        // uses, and is passed on through onSuccess.
        mUserService.addPet(user, pet, new ICloudUsersDataSource.UserServiceCallback() {
            @Override
            public void onUserFinished(String idPet) {
                callback.onSuccess(idPet);
            }

            @Override
            public void onAuthFailed(String error) {
                callback.onError(error);
            }

            @Override
            public void onError(String error) {
                return;
            }

            @Override
            public void onAuthFinished(User user) {
                return;
            }

            @Override
            public void onLoaded(List<PetEvent> petEvents) {
                return;
            }

            @Override
            public void onFavFinished(FavPresenter.FavResponse favResponse) {
                return;
            }
        });
    }

    @Override
    public void updPet(User user, int idPet, Pet pet, final OnAuthenticateListener callback) {

        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onError(mResources.getString(android.R.string.httpErrorBadUrl));
            return;
        }

        // Mirrors addPet: success arrives through onUserFinished and failure through onAuthFailed.
        mUserService.updPet(user, idPet, pet, new ICloudUsersDataSource.UserServiceCallback() {
            @Override
            public void onUserFinished(String idPet) {
                callback.onSuccess(idPet);
            }

            @Override
            public void onAuthFailed(String error) {
                callback.onError(error);
            }

            @Override
            public void onError(String error) {
                return;
            }

            @Override
            public void onAuthFinished(User user) {
                return;
            }

            @Override
            public void onLoaded(List<PetEvent> petEvents) {
                return;
            }

            @Override
            public void onFavFinished(FavPresenter.FavResponse favResponse) {
                return;
            }
        });
    }

    @Override
    public void addFav(User user, FavPresenter.FavParams favParams, final OnAuthenticateListener callback) {
        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onError(mResources.getString(android.R.string.httpErrorBadUrl));
            return;
        }

        // Here success arrives through onFavFinished and is passed to onSuccessFav, while
        // onUserFinished is ignored.
        mUserService.addFav(user,favParams, new ICloudUsersDataSource.UserServiceCallback() {

            @Override
            public void onFavFinished(FavPresenter.FavResponse favResponse) {
                callback.onSuccessFav(favResponse);
            }

            @Override
            public void onAuthFailed(String error) {
                callback.onError(error);
            }

            @Override
            public void onUserFinished(String iduser) {
                return;
            }

            @Override
            public void onError(String error) {
                return;
            }

            @Override
            public void onAuthFinished(User user) {
                return;
            }

            @Override
            public void onLoaded(List<PetEvent> petEvents) {
                return;
            }
        });
    }

    /**
     * With mReload false and three events in memory, the callback gets those three without a
     * request. With mReload true, or with memory empty, the server is asked. An empty server
     * result leaves memory empty, so the next call asks the server again.
     */
    @Override
    public void getFavsUser(final GetFavsCallback callback, User user, @QueryMap Map<String, String> options) {
        if (mReload) {
            getFavsFromServer(callback, user, options);
        } else {
            List<PetEvent> favs = mMemoryPetEventsDataSource.get();
            if (favs.size() > 0) {
                callback.onFavsLoaded(favs);
            } else {
                getFavsFromServer(callback, user, options);
            }
        }
    }

    private void getFavsFromServer(final GetFavsCallback callback, User user, @QueryMap Map<String, String> options) {
        if (!NetWorkUtils.isNetworkAvailable(mConnectivityManager)) {
            callback.onDataNotAvailable(mResources.getString(R.string.network_error));
            return;
        }

        if (user.getIdUser() == 0) {
            callback.onDataNotAvailable(null);
            return;
        }

        // Only onLoaded and onError are forwarded; a failure reported through onAuthFailed
        // produces no callback.
        mUserService.getFavsUser(new ICloudUsersDataSource.UserServiceCallback() {
            @Override
            public void onLoaded(List<PetEvent> eventDetailList) {
                // Memory is refilled before DbUtils is updated and before the callback is
                // answered.
                refreshMemoryDataSource(eventDetailList);
                // DbUtils is cleared and then given each loaded event id, so the ids it receives
                // follow the latest server list.
                DbUtils.clearFav();
                for (PetEvent petEvent : eventDetailList) {
                    DbUtils.saveFav(petEvent.getIdEvent());
                }
                getFavsFromMemory(callback);
            }

            @Override
            public void onError(String error) {
                // mReload is left unchanged on error, so if it was set, the next request tries the
                // server again.
                callback.onDataNotAvailable(error);
            }

            @Override
            public void onAuthFailed(String data) {
                return;
            }

            @Override
            public void onUserFinished(String iduser) {
                return;
            }

            @Override
            public void onAuthFinished(User user) {
                return;
            }

            @Override
            public void onFavFinished(FavPresenter.FavResponse favResponse) {
                return;
            }
        }, user, options);
    }

    private void refreshMemoryDataSource(List<PetEvent> petEventList) {

        // deleteAll runs first, so events the server no longer returns are dropped from memory.
        mMemoryPetEventsDataSource.deleteAll();
        for (PetEvent petEvent : petEventList) {
            mMemoryPetEventsDataSource.save(petEvent);
            Log.d("Detail", "refreshMemoryDataSource: petEvent.idEvent=" + petEvent.getIdEvent());
        }
        // Cleared only after a successful load, which is what sends later getFavsUser calls back
        // to memory.
        mReload = false;
    }

    /**
     * Reads back from memory instead of passing the server list directly, so the caller gets
     * whatever the memory source holds after the refresh.
     */
    private void getFavsFromMemory(GetFavsCallback callback) {
        List<PetEvent> petEventList = mMemoryPetEventsDataSource.get();
        callback.onFavsLoaded(petEventList);
    }

    @Override
    public void closeSession() {

    }
}
