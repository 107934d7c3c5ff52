/*
 * Turns an HTTP error body into an object holding the server's message field: the body is read as
 * text, logged, and parsed with Gson.
 */
package com.norrelio.data.retrofitApi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ErrorResponse {
    @SerializedName("message")
    String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public static ErrorResponse fromErrorBody(ResponseBody errorbody) {
        try {
            // The body can only be read once
            String errorBodyString = errorbody.string();
            Log.d("PROFILE", "ErrorResponse: errorBody=" + errorBodyString);
            return new Gson().fromJson(errorBodyString, ErrorResponse.class);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Reached only when reading the body fails; the returned instance has a null message.
        return new ErrorResponse();
    }
}
