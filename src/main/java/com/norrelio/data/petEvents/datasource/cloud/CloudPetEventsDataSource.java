/*
 * Performs the pet event HTTP calls through the Retrofit service returned by ServiceHelper and
 * turns each response into PetEventServiceCallback calls. Writes pass the server's string body to
 * onPetEventFinished. Both reads hand their responses to the shared processGetPetEventsResponse,
 * which passes the returned list to onLoaded. Failures reach onError carrying the server's JSON
 * error message, an HTTP code with its status text, the error_action string, or the transport
 * exception's message. Writes authenticate with the user passed in, while reads use the user
 * stored in PrefUtil.
 */
package com.norrelio.data.petEvents.datasource.cloud;

import android.util.Log;

import com.google.gson.Gson;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.retrofitApi.ErrorResponse;
import com.norrelio.data.retrofitApi.ServiceHelper;
import com.norrelio.petevents.domain.criteria.PetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.domain.User;
import com.norrelio.util.PrefUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.QueryMap;

public class CloudPetEventsDataSource implements ICloudPetEventsDataSource {

    @Override
    public void addPetEvent(User user, PetEvent petEvent, @QueryMap Map<String, String> params, PetEventServiceCallback callback) {

        // enqueue sends the request asynchronously, so this method returns before either callback
        // below runs.
        Call<String> call = ServiceHelper.getInstance().addPetEvent(ServiceHelper.getCredentials(user), petEvent, params);


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    Log.d("ADDPETEVENT", "onResponse: body=" + response.body());
                    // The raw string body is the success text that PetEventsRepository forwards to
                    // onSuccess.
                    callback.onPetEventFinished(response.body());
                } else {
                    ResponseBody errorBody = response.errorBody();
                    Log.d("ADDPETEVENT", "onResponse: code=" + response.code());
                    Log.d("ADDPETEVENT", "onResponse: message=" + response.message());
                    // A JSON error body carries the server's own message. Any other or missing body
                    // type falls back to the HTTP code and status text, for example "400 Bad Request".
                    if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                        com.norrelio.data.retrofitApi.ErrorResponse errorResponse = com.norrelio.data.retrofitApi.ErrorResponse.fromErrorBody(errorBody);
                        callback.onError(errorResponse.getMessage());
                        return;
                    }
                    callback.onError(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ADDPETEVENT", "onFailure: Error: " + t.getMessage());
                // Transport failures such as a lost connection or a timeout end here. getMessage
                // can be null, and it is passed on as is.
                callback.onError(t.getMessage());
            }
        });

    }

    @Override
    public void updPetEvent(User user, int idEvent, PetEvent petEvent, @QueryMap Map<String, String> params, PetEventServiceCallback callback) {

        Call<String> call = ServiceHelper.getInstance().updPetEvent(ServiceHelper.getCredentials(user), idEvent, petEvent, params);


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    Log.d("ADDPETEVENT", "onResponse: body=" + response.body());
                    callback.onPetEventFinished(response.body());
                } else {
                    ResponseBody errorBody = response.errorBody();
                    Log.d("ADDPETEVENT", "onResponse: code=" + response.code());
                    Log.d("ADDPETEVENT", "onResponse: message=" + response.message());
                    // Same error mapping as addPetEvent, and the same ADDPETEVENT log tag.
                    if (errorBody.contentType() != null && errorBody.contentType().subtype().equals("json")) {
                        com.norrelio.data.retrofitApi.ErrorResponse errorResponse = com.norrelio.data.retrofitApi.ErrorResponse.fromErrorBody(errorBody);
                        callback.onError(errorResponse.getMessage());
                        return;
                    }
                    callback.onError(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ADDPETEVENT", "onFailure: Error: " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });

    }

    @Override
    public void getPetEvents(PetEventServiceCallback callback, PetEventCriteria criteria, Map<String, String> params) {
        Log.d("PLACES", "getPetEvents: params=" + params);
        // The criteria argument is not sent; only params go to the service. The credentials come
        // from the user saved in PrefUtil rather than from an argument.
        Call<List<PetEvent>> call = ServiceHelper.getInstance().getPetEvents(ServiceHelper.getCredentials(PrefUtil.get().getUser()), params);
        call.enqueue(new Callback<List<PetEvent>>() {
            @Override
            public void onResponse(Call<List<PetEvent>> call, retrofit2.Response<List<PetEvent>> response) {
                Log.d("PLACES", "onResponse: call=" + call);
                Log.d("PLACES", "onResponse: response.body=" + response.body());
                // The logged body is null for error responses, whose content is in errorBody
                // instead.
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
    public void getPetEventById(PetEventServiceCallback callback,  int idEvent, Map<String, String> params) {
        // The server answers an id lookup with a list, so this call shares the list handler with
        // getPetEvents. It reports through onLoaded, never through onPetEventLoaded.
        Call<List<PetEvent>> call = ServiceHelper.getInstance().getPetEventById(ServiceHelper.getCredentials(PrefUtil.get().getUser()), idEvent, params);
        call.enqueue(new Callback<List<PetEvent>>() {
            @Override
            public void onResponse(Call<List<PetEvent>> call, Response<List<PetEvent>> response) {
                processGetPetEventsResponse(response, callback);
            }

            @Override
            public void onFailure(Call<List<PetEvent>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * A successful response has no errorBody in Retrofit, so it reaches only onLoaded. An
     * unsuccessful one always has an errorBody and isSuccessful is false, so it reaches only
     * onError.
     */
    private void processGetPetEventsResponse(Response<List<PetEvent>> response, PetEventServiceCallback callback) {

        // This default text is kept when the error body is not JSON, cannot be read, fails to
        // parse, or has no content type.
        String errorMessage = NorreLioApplication.getContext().getResources().getString(R.string.error_action);
        ResponseBody errorBody = response.errorBody();

        // cuando utilizamos retrofit2, cuando el servicio devuelve un http status estandar
        // y en el body indicamos nuestros propios errores, estos se manejan via el errorBody
        // viene en formato json y por eso lo procesamos.
        Log.d("Call", "processGetPetEventsResponse: errorBody=" + errorBody);
        if (errorBody != null) {
            try {
                // A null content type throws NullPointerException here, and the outer catch still
                // reports the error with the default message.
                if (errorBody.contentType().subtype().equals("json")) {
                    try {
                        ErrorResponse errorResponse = new Gson().fromJson(errorBody.string(), ErrorResponse.class);
                        errorMessage = errorResponse.getMessage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // For example, an HTML error page from a 500 response reaches this line with the
                // default error_action text.
                callback.onError(errorMessage);
            } catch (Exception ex) {
                callback.onError(errorMessage);
            }
        }

        if (response.isSuccessful()) {
            callback.onLoaded(response.body());
        }
    }

}
