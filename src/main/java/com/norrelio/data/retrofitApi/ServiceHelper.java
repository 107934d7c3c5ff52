/*
 * Owns the single Retrofit client for RestService and exposes its endpoints through plain
 * delegating methods, plus a helper that builds the value sent in the X-Hph-Auth header. The
 * instance is created eagerly when the class is loaded. Its constructor runs createAdapter, which
 * reconfigures the shared OkHttp client and binds it to the Gson converter and the base URL before
 * RestService is created. Callers get the helper through getInstance and receive unexecuted Calls.
 */
package com.norrelio.data.retrofitApi;

import android.content.res.Resources;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public class ServiceHelper {

    /**
     * Replaced in createAdapter by a reconfigured copy, so this default client serves only as the
     * template.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    private RestService service;
    /**
     * Static fields initialise in textual order, so this runs after httpClient is set and
     * createAdapter finds a non-null client to rebuild.
     */
    private static ServiceHelper instance = new ServiceHelper();

    private ServiceHelper() {

        service = createAdapter().build().create(RestService.class);

    }

    public static String getCredentials (User user) {
        StringBuilder stringBuilder = new StringBuilder();

        String userDataToEncode = String.format("%s:%s:%s", user.getEmail(), user.getIdUserSocial(), user.getAppId());
        // getBytes uses the platform default charset, so non-ASCII characters are encoded
        // according to that charset.
        String userEncoded = Base64.encodeToString(userDataToEncode.getBytes(),
                Base64.NO_WRAP); // NO_WRAP: do not wrap the created string. Otherwise it will add a carriage return every 76 chars and this will cause trouble when building the full
        // string in HTTP header

        Resources resources = NorreLioApplication.getContext().getResources();
        String prefixPart = resources.getString(R.string.prefix_credentials);
        stringBuilder.append(prefixPart);
        stringBuilder.append(userEncoded);

        return stringBuilder.toString();
    }

    public static ServiceHelper getInstance() {
        return instance;
    }

    private Retrofit.Builder createAdapter() {


        // Lenient parsing lets Gson accept slightly malformed JSON from the server instead of
        // failing.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // At level NONE the interceptor is attached but logs nothing; raising the level would
        // print requests and responses.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Retry on connection failure is enabled and connecting waits up to 15 seconds; read and
        // write timeouts keep OkHttp's defaults.
        httpClient = httpClient.newBuilder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Retrofit uses the configured static httpClient. It requires the base URL to end in "/" so
        // that relative paths like "PetEvents" resolve beneath it.
        return new Retrofit.Builder()
                .baseUrl(NorreLioApplication.BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    /**
     * Retrofit processes annotations only on the RestService interface, so the Header and QueryMap
     * annotations on these wrappers have no effect and the values are simply passed through.
     */
    public Call<List<PetEvent>> getPetEvents(@Header("X-Hph-Auth") String authorization, @QueryMap Map<String, String> options) {
        return service.getPetEvents(authorization, options);
    }

    public Call<List<PetEvent>> getPetEventById(@Header("X-Hph-Auth") String authorization, int idEvent, @QueryMap Map<String, String> options) {
        return service.getPetEventById(authorization, idEvent, options);
    }

    public Call<List<PetEvent>> getFavByUser(String authorization, String idUser, @QueryMap Map<String, String> options) {
        return service.getFavByUser(authorization, idUser, options);
    }

    public Call<FavPresenter.FavResponse> addFav(String authorization, FavPresenter.FavParams favParam) {
        return service.addFav(authorization, favParam);
    }

    public Call<String> addUser(String authorization, User user) {
        return service.addUser(authorization, user);
    }

    public Call<String> addPetEvent(String authorization, PetEvent petEvent, @QueryMap Map<String, String> options) {
        return service.addPetEvent(authorization, petEvent, options);
    }

    public Call<String> updPetEvent(String authorization, int idEvent, PetEvent petEvent, @QueryMap Map<String, String> options) {
        return service.updPetEvent(authorization, idEvent, petEvent, options);
    }

    public Call<String> addPet(String authorization, Pet pet) {
        return service.addPet(authorization, pet);
    }

    public Call<String> updPet(String authorization, int idPet, Pet pet) {
        return service.updPet(authorization, idPet, pet);
    }

    public Call<List<Pet>> getPets(String authorization, String idUser, @QueryMap Map<String, String> options) {
        return service.getPets(authorization, idUser, options);
    }

    public Call<List<Pet>> getPetById(String authorization, int idPet, @QueryMap Map<String, String> options) {
        return service.getPetById(authorization, idPet, options);
    }

    public Call<String> delPet(String authorization, int idPet, @QueryMap Map<String, String> options) {
        return service.delPet(authorization, idPet, options);
    }

    public Call<User> login(String authorization) {
        return service.login(authorization);
    }
}
