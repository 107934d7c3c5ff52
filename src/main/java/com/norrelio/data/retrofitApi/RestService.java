/*
 * Declares the Retrofit HTTP endpoints for pet events, favourites, users, pets and login;
 * ServiceHelper builds the implementation and wraps each method. Every call sends its
 * authorization string in the X-Hph-Auth header. Path values are substituted into the relative
 * URL, QueryMap entries become query parameters, and Body objects are serialised by the Gson
 * converter. Each method returns an unexecuted Call that the caller must enqueue or execute.
 */
package com.norrelio.data.retrofitApi;

import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RestService {

    @GET("PetEvents")
    Call<List<PetEvent>> getPetEvents(@Header("X-Hph-Auth") String authorization, @QueryMap Map<String, String> options);

    /**
     * Single-event lookups still return a list, so callers read the event out of that list.
     */
    @GET("PetEvents/{idEvent}")
    Call<List<PetEvent>> getPetEventById(@Header("X-Hph-Auth") String authorization, @Path("idEvent") int idEvent, @QueryMap Map<String, String> options);

    @GET("Fav/{idUser}")
    Call<List<PetEvent>> getFavByUser(@Header("X-Hph-Auth") String authorization, @Path("idUser") String idUser, @QueryMap Map<String, String> options);

    @POST("Fav")
    Call<FavPresenter.FavResponse> addFav(@Header("X-Hph-Auth") String authorization, @Body FavPresenter.FavParams favParam);

    @POST("Users")
    Call<String> addUser(@Header("X-Hph-Auth") String authorization, @Body User user);

    @POST("PetEvents")
    Call<String> addPetEvent(@Header("X-Hph-Auth") String authorization, @Body PetEvent petEvent, @QueryMap Map<String, String> options);

    /**
     * Updates use POST on the event's own path, unlike the collection POST used to add one.
     */
    @POST("PetEvents/{idEvent}")
    Call<String> updPetEvent(@Header("X-Hph-Auth") String authorization, @Path("idEvent") int idEvent, @Body PetEvent petEvent, @QueryMap Map<String, String> options);

    @POST("Pets")
    Call<String> addPet(@Header("X-Hph-Auth") String authorization, @Body Pet pet);

    @POST("Pets/{idPet}")
    Call<String> updPet(@Header("X-Hph-Auth") String authorization, @Path("idPet") int idPet, @Body Pet pet);

    @GET("Users/{idUser}/Pets")
    Call<List<Pet>> getPets(@Header("X-Hph-Auth") String authorization, @Path("idUser") String idUser, @QueryMap Map<String, String> options);

    @GET("Pets/{idPet}")
    Call<List<Pet>> getPetById(@Header("X-Hph-Auth") String authorization, @Path("idPet") int idPet, @QueryMap Map<String, String> options);

    /**
     * Shares its method and path with updPet; the two differ only in that this one sends query
     * options and no body.
     */
    @POST("Pets/{idPet}")
    Call<String> delPet(@Header("X-Hph-Auth") String authorization, @Path("idPet") int idPet, @QueryMap Map<String, String> options);

    /**
     * Login carries no body: the user is identified by the header value alone, and the reply is
     * parsed as a User.
     */
    @POST("login")
    Call<User> login(@Header("X-Hph-Auth") String authorization);
}
