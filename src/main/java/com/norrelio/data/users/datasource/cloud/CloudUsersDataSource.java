/*
 * Sends user, pet and favourite requests through the shared Retrofit service and reports each
 * asynchronous reply on a UserServiceCallback. The write calls addUser, addPet and updPet hand the
 * server's String body to onUserFinished and turn any failure into onAuthFailed. For that failure
 * they prefer the message in a JSON error body over the HTTP code and reason. getFavsUser reads
 * the user's favourite events and routes them through processGetPetEventsResponse to onLoaded or
 * onError. addFav reports its converted FavResponse to onFavFinished. One instance is shared
 * through getInstance and keeps no per-request state.
 */
package com.norrelio.data.users.datasource.cloud;

import android.util.Log;

import com.google.gson.Gson;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.retrofitApi.ErrorResponse;
import com.norrelio.data.retrofitApi.ServiceHelper;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudUsersDataSource implements ICloudUsersDataSource {

    /**
     * Lazily created shared instance; it stays null until getInstance is first called.
     */
    private static CloudUsersDataSource INSTANCE;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CloudUsersDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CloudUsersDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void addUser(User user, final UserServiceCallback callback) {
       // The user object supplies both the credentials and the request body.
       Call<String> call = ServiceHelper.getInstance().addUser(ServiceHelper.getCredentials(user), user);
       call.enqueue(new Callback<String>() {
           @Override
           public void onResponse(Call<String> call, Response<String> response) {

               // On a 2xx reply the raw String body is passed on unchanged.
               if (response.isSuccessful()) {
                   Log.d("USER", "onResponse: body=" + response.body());
                   callback.onUserFinished(response.body());
               } else {
                   ResponseBody errorBody = response.errorBody();
                   Log.d("USER", "onResponse: code=" + response.code());
                   Log.d("USER", "onResponse: message=" + response.message());

                   // The content type is null-checked before its subtype is read. A JSON error
                   // body supplies the server's own message; anything else falls back to code and
                   // reason, such as "500 Internal Server Error".
                   if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                       ErrorResponse error = ErrorResponse.fromErrorBody(errorBody);
                       callback.onAuthFailed(error.getMessage());
                       return;
                   }
                   callback.onAuthFailed(response.code() + " " + response.message());
               }
           }

           @Override
           public void onFailure(Call<String> call, Throwable t) {
               // Transport and conversion errors end up here rather than in onResponse, and they
               // are reported through the same onAuthFailed path as HTTP errors.
               callback.onAuthFailed(t.getMessage());
           }
       });
    }

    @Override
    public void addPet(User user, Pet pet, final UserServiceCallback callback) {
        // Only the pet is sent as the body; the user supplies the credentials.
        Call<String> call = ServiceHelper.getInstance().addPet(ServiceHelper.getCredentials(user), pet);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    Log.d("ADDPET", "onResponse: body=" + response.body());
                    // Success goes to onUserFinished, the same callback addUser and updPet use, so
                    // the callback alone does not show which request finished.
                    callback.onUserFinished(response.body());
                } else {
                    ResponseBody errorBody = response.errorBody();
                    Log.d("ADDPET", "onResponse: code=" + response.code());
                    Log.d("ADDPET", "onResponse: message=" + response.message());

                    if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                        ErrorResponse error = ErrorResponse.fromErrorBody(errorBody);
                        callback.onAuthFailed(error.getMessage());
                        return;
                    }
                    callback.onAuthFailed(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ADDPET", "onFailure: Error: " + t.getMessage());
                callback.onAuthFailed(t.getMessage());
            }
        });
    }

    @Override
    public void updPet(User user, int idPet, Pet pet, final UserServiceCallback callback) {

        // Handled like addPet, with idPet naming the pet the update applies to.
        Call<String> call = ServiceHelper.getInstance().updPet(ServiceHelper.getCredentials(user), idPet, pet);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    Log.d("ADDPET", "onResponse: call=" + call);
                    Log.d("ADDPET", "onResponse: body=" + response.body());
                    callback.onUserFinished(response.body());
                } else {
                    ResponseBody errorBody = response.errorBody();
                    Log.d("ADDPET", "onResponse: code=" + response.code());
                    Log.d("ADDPET", "onResponse: message=" + response.message());

                    if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                        ErrorResponse error = ErrorResponse.fromErrorBody(errorBody);
                        callback.onAuthFailed(error.getMessage());
                        return;
                    }
                    callback.onAuthFailed(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ADDPET", "onFailure: Error: " + t.getMessage());
                callback.onAuthFailed(t.getMessage());
            }
        });
    }

    @Override
    public void getFavsUser(final UserServiceCallback callback, User user, Map<String, String> params) {
        Log.d("FAV", "getFavsUser: params=" + params);
        Log.d("FAV", "getFavsUser: idUser=" + user.getIdUserSocial());
        // Favourites are looked up by the user's social id; params is passed through unchanged.
        Call<List<PetEvent>> call = ServiceHelper.getInstance().getFavByUser(ServiceHelper.getCredentials(user), user.getIdUserSocial(),  params);
        call.enqueue(new Callback<List<PetEvent>>() {
            @Override
            public void onResponse(Call<List<PetEvent>> call, Response<List<PetEvent>> response) {
                Log.d("FAV", "onResponse: call=" + call);
                Log.d("FAV", "onResponse: response.body=" + (response.body()));
                processGetPetEventsResponse(response, callback);
            }

            @Override
            public void onFailure(Call<List<PetEvent>> call, Throwable t) {
                Log.d("PLACES", "onFailure: " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    @Override
    public void addFav(User user, FavPresenter.FavParams params,UserServiceCallback callback) {
        // FavParams is sent as the body, and the reply is converted into a FavResponse.
        Call<FavPresenter.FavResponse> call = ServiceHelper.getInstance().addFav(ServiceHelper.getCredentials(user), params);
        call.enqueue(new Callback<FavPresenter.FavResponse>() {
            @Override
            public void onResponse(Call<FavPresenter.FavResponse> call, Response<FavPresenter.FavResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("FAV", "onResponse success: body=" + response.body());
                    callback.onFavFinished(response.body());
                } else {
                    Log.d("FAV", "onResponse: code=" + response.code());
                    Log.d("FAV", "onResponse: message=" + response.message());
                    // Unlike the other write calls, this branch does not parse the error body, so
                    // the callback always gets the code and reason here.
                    callback.onAuthFailed(response.code() + " " + response.message());
                }

            }

            @Override
            public void onFailure(Call<FavPresenter.FavResponse> call, Throwable t) {
                callback.onAuthFailed(t.getMessage());
            }
        });

    }

    /**
     * Turns a favourites reply into callbacks. The message starts as the default string resource
     * and is replaced by the JSON message when one can be parsed.
     */
    private void processGetPetEventsResponse(Response<List<PetEvent>> response, final ICloudUsersDataSource.UserServiceCallback callback) {

        String message = NorreLioApplication.getContext().getResources().getString(R.string.error_action);

        ResponseBody errorBody = response.errorBody();
        Log.d("Call", "processGetPetEventsResponse: errorBody=" + errorBody);
        if (errorBody != null) {
            try {
                // A null content type throws here, and the outer catch sends the default message.
                if (errorBody.contentType().subtype().equals("json")) {
                    try {
                        Gson gson = new Gson();
                        // errorBody.string() consumes the response body, so it can be read only
                        // once.
                        ErrorResponse error = gson.fromJson(errorBody.string(), ErrorResponse.class);
                        message = error.getMessage();
                    } catch (IOException e) {
                        // A read failure leaves message at its default, and onError below still
                        // runs.
                        e.printStackTrace();
                    }
                }
                callback.onError(message);
            } catch (Exception e) {
                callback.onError(message);
            }
        }
        // This is checked separately from the error branch; a successful reply has no error body,
        // so only onLoaded runs for it.
        if (response.isSuccessful()) {
            callback.onLoaded(response.body());
        }
    }

}
