/*
 * Fetches, looks up and deletes a user's pets through the shared Retrofit service, and turns each
 * asynchronous reply into calls on a PetServiceCallback. Each request carries credentials that
 * ServiceHelper builds from the User. Each request is queued with enqueue, so the method returns
 * at once and the callback fires later. The two read methods share processGetPetsResponse, which
 * maps error bodies to messages and successful lists to onLoaded. delPet handles its own String
 * reply. Transport failures go to onError with the throwable's message.
 */
package com.norrelio.data.users.datasource.cloud;

import android.util.Log;

import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.retrofitApi.ErrorResponse;
import com.norrelio.data.retrofitApi.ServiceHelper;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.QueryMap;

/**
 * Holds no fields; every call builds its own Call, so one instance can serve many requests.
 */
public class CloudPetsDataSource implements ICloudPetsDataSource {

    @Override
    public void getPets(User user, final PetServiceCallback callback, Map<String, String> params) {
        // The pets are requested by the user's social id, and params is passed through unchanged.
        Call<List<Pet>> call = ServiceHelper.getInstance().getPets(ServiceHelper.getCredentials(user), user.getIdUserSocial(),  params);
        call.enqueue(new Callback<List<Pet>>() {
            @Override
            public void onResponse(Call<List<Pet>> call, Response<List<Pet>> response) {
                Log.d("PROFILE", "onResponse: call=" + call);
                Log.d("PROFILE", "onResponse: response.body=" + (response.body()));
                // Both successful and HTTP-error replies arrive in onResponse; only transport or
                // conversion failures reach onFailure.
                processGetPetsResponse(response, callback);
            }

            @Override
            public void onFailure(Call<List<Pet>> call, Throwable t) {
                Log.d("PROFILE", "onFailure: " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getPetById(User user, final PetServiceCallback callback, int idPet, @QueryMap Map<String, String> params) {
        // The pet is addressed by idPet, but the reply is still typed as a list, so a found pet
        // reaches onLoaded in a List just like getPets results.
        ServiceHelper.getInstance().getPetById(ServiceHelper.getCredentials(user), idPet, params).enqueue(new Callback<List<Pet>>() {
            @Override
            public void onResponse(Call<List<Pet>> call, Response<List<Pet>> response) {
                Log.d("Detail", "onResponse: " + response.body());
                processGetPetsResponse(response, callback);
            }

            @Override
            public void onFailure(Call<List<Pet>> call, Throwable t) {
                Log.d("Detail", "onFailure: call=" + call + " error:" +t.getMessage());
                callback.onError(t.getMessage());
            }
        });


    }

    @Override
    public void delPet(User user, int idPet, Map<String, String> params, final PetServiceCallback callback) {
        Call<String> call = ServiceHelper.getInstance().delPet(ServiceHelper.getCredentials(user), idPet, params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    Log.d("ADDPET", "onResponse: body=" + response.body());
                    callback.onSuccess(response.body());
                } else {
                    ResponseBody errorBody = response.errorBody();
                    Log.d("ADDPET", "onResponse: code=" + response.code());
                    Log.d("ADDPET", "onResponse: message=" + response.message());

                    // The content type is null-checked before its subtype is read. Only a JSON
                    // error body is parsed into ErrorResponse; anything else is reported from the
                    // status line, e.g. a 404 gives "404 Not Found".
                    if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                        ErrorResponse error = ErrorResponse.fromErrorBody(errorBody);
                        callback.onError(error.getMessage());
                        // Returning here keeps the status-line message from being sent as a second
                        // error.
                        return;
                    }
                    callback.onError(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ADDPET", "onFailure: Error: " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });

    }

    /**
     * The default message comes from the app's string resources, so the application context must
     * be available. The error and success branches are separate checks, but Retrofit sets an error
     * body only on unsuccessful replies, so one of onError or onLoaded runs.
     */
    private void processGetPetsResponse(Response<List<Pet>> response, final ICloudPetsDataSource.PetServiceCallback callback) {

        String message = NorreLioApplication.getContext().getResources().getString(R.string.error_action);

        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            Log.d("PROFILE", "onResponse: code=" + response.code());
            Log.d("PROFILE", "onResponse: message=" + response.message());

            try {
                // There is no null check on the content type here; a missing one throws, and the
                // catch below still delivers the default message.
                if (errorBody.contentType().subtype().equals("json")) {
                    ErrorResponse error = ErrorResponse.fromErrorBody(errorBody);
                    message = error.getMessage();
                }
                callback.onError(message);
            } catch (Exception e) {
                Log.d("PROFILE", "processGetPetsResponse: " + e.getMessage());
                callback.onError(message);
            }
        }
        if (response.isSuccessful()) {
            Log.d("PROFILE", "processGetPetsResponse: isSuccessful");
            callback.onLoaded(response.body());
        }
    }

}
