/*
 * Fetches and deletes a user's pets through the cloud data source, adapting its PetServiceCallback
 * results to the repository's GetPetsCallback. Each operation first checks connectivity through
 * the Android ConnectivityManager. When offline, it reports the network_error string without
 * calling the data source. Every load in this class goes to the server, and the results are
 * forwarded unchanged.
 */
package com.norrelio.data.users;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.data.users.datasource.cloud.ICloudPetsDataSource;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.http.QueryMap;

public class PetsRepository implements IPetsRepository {

    private final ICloudPetsDataSource mCloudPetsDataSource;
    private final Context mContext;

    private boolean mReload = false;

    public PetsRepository(ICloudPetsDataSource service, Context context) {
        // Both collaborators are required; a null argument throws NullPointerException at
        // construction.
        mCloudPetsDataSource = Preconditions.checkNotNull(service);
        this.mContext = Preconditions.checkNotNull(context);
    }

    @Override
    public void refreshPets() {
        mReload = true;
    }

    @Override
    public void getPets(User user, GetPetsCallback getPetsCallback, @QueryMap Map<String, String> options) {
        getPetsFromServer(user, getPetsCallback, options);
    }

    @Override
    public void getPetById(User user, GetPetsCallback getPetsCallback, int id, @QueryMap Map<String, String> options) {
        getPetByIdFromServer(user, getPetsCallback, id, options);
    }

    /**
     * The order matters: the offline check runs first, and then a user id of 0 ends the request
     * with a null error message, so such a user never reaches the data source.
     */
    private void getPetsFromServer(User user, final GetPetsCallback callback, @QueryMap Map<String, String> options) {
        if (!isOnline()) {
            callback.onDataNotAvailable(mContext.getString(R.string.network_error));
            return;
        }

        if (user.getIdUser() == 0) {
            callback.onDataNotAvailable(null);
            return;
        }

        mCloudPetsDataSource.getPets(user, new ICloudPetsDataSource.PetServiceCallback() {
            @Override
            public void onLoaded(List<Pet> pets) {
                callback.onPetsLoaded(pets);
            }

            @Override
            public void onError(String error) {
                callback.onDataNotAvailable(error);
            }

            // The data source's onSuccess carries no pets, so it is ignored for loads.
            @Override
            public void onSuccess(String message) {

            }
        }, options);
    }

    /**
     * Unlike getPetsFromServer, this path does not check the user id before requesting the pet.
     */
    private void getPetByIdFromServer(User user, final GetPetsCallback callback, int idPet, @QueryMap Map<String, String> options) {


        Log.d("Detail", "getPetByIdFromServer: isOnline=" + isOnline());
        if (!isOnline()) {
            callback.onDataNotAvailable(mContext.getString(R.string.network_error));
            return;
        }

        Log.d("Detail", "getPetByIdFromServer: petEventId=" + idPet);

        mCloudPetsDataSource.getPetById(user, new ICloudPetsDataSource.PetServiceCallback() {
            @Override
            public void onLoaded(List<Pet> pets) {
                Log.d("Detail", "getPetByIdFromServer: pets=" + pets);

                // A null list throws NullPointerException inside this callback instead of reaching
                // the caller's onPetsLoaded.
                Preconditions.checkNotNull(pets, "pets no puede ser null");
                callback.onPetsLoaded(pets);
            }

            @Override
            public void onError(String error) {
                callback.onDataNotAvailable(error);
            }

            @Override
            public void onSuccess(String message) {

            }
        }, idPet, options);
    }

    /**
     * A network that is still connecting counts as online; with no active network the method
     * returns false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting());
    }

    @Override
    public void delPet(User user, final int idPet, @QueryMap Map<String, String> options, final GetPetsCallback callback) {

        if (!isOnline()) {
            callback.onDataNotAvailable(mContext.getString(R.string.network_error));
            return;
        }

        // For a deletion only onSuccess and onError matter, so onLoaded is left empty.
        mCloudPetsDataSource.delPet(user, idPet, options, new ICloudPetsDataSource.PetServiceCallback() {
            @Override
            public void onLoaded(List<Pet> pets) {
            }

            @Override
            public void onSuccess(String message) {
                Log.d("DELPET", "onSuccess delPet: pet=" + idPet);
                Preconditions.checkNotNull(idPet, "pets no puede ser null");
                // The caller learns only that the delete succeeded; the server's message is
                // dropped.
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                Log.d("DELPET", "onError: " + error);

                callback.onDataNotAvailable(error);
            }
        });
    }
}
