package com.norrelio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ObjectArrays;
import com.google.gson.Gson;
import com.norrelio.users.domain.User;
import com.norrelio.util.PrefUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Seeds the stub server through its HTTP API, and logs a user in as the app stores one. */
public final class Seed {

    /** About 1 km north of the default stored location (R.string.defaultLat / defaultLng). */
    public static final double NEAR_LAT = 51.5164, NEAR_LNG = -0.1278;

    private Seed() {
    }

    /** Sends a request to the stub server, checks it answered 200 and returns the answer's text. */
    public static String http(String method, String path, String json) throws IOException {
        return send(method, path, json == null ? null : json.getBytes(UTF_8));
    }

    /** Stores an image in the stub server's image store, as the app's photo store uploads it. */
    public static void image(String path, byte[] image) throws IOException {
        send("PUT", "images/" + path, image);
    }

    private static String send(String method, String path, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body);
        }
        assertEquals(method + " " + path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** Creates the user (POST Users; a known idUserSocial keeps its id) and returns its server id. */
    public static int user(String social) throws IOException {
        return Integer.parseInt(http("POST", "Users", json("idUserSocial", social, "nameUser", social,
                "email", social + "@mail.test")));
    }

    /** Creates the user on the server and stores it, with its server id, as the logged-in user. */
    public static User login(User user) throws IOException {
        user.setIdUser(user(user.getIdUserSocial()));
        PrefUtil.get().saveUser(user);
        return user;
    }

    /** Logs in a Google user named after the social id. */
    public static User login(String social) throws IOException {
        return login(new User(0, social, social, "", social + "@mail.test", "", "", "google", null, null,
                "token-" + social, null, "app"));
    }

    /**
     * A pet of the owner (created if new): Rex, a male small beagle puppy (dog, breed 2) with a
     * collar, two colours and image "rex", at home; key/value pairs in fields replace these.
     * Returns its id.
     */
    public static int pet(String owner, Object... fields) throws IOException {
        user(owner);
        return Integer.parseInt(http("POST", "Pets", json(ObjectArrays.concat(new Object[]{"Users_idUser", owner,
                "namePet", "Rex", "AnimalTypes_idAnimal", 1, "PetGenders_idPetGender", 1, "PetSizesId_idPetSizeId", 1,
                "PetAges_idPetAge", 1, "PetBreeds_idPetBreed", 2, "PetColors_idPetColor1", 1, "PetColors_idPetColor2", 2,
                "PetColors_idPetColor3", 0, "Peculiarities_idPeculiarity", 1, "PetStatus_idPetStatus", 1,
                "imagePath", "rex"}, fields, Object.class))));
    }

    /**
     * An open event of the type for the pet, dated today with notes; key/value pairs in fields
     * replace these (a null value leaves the field out). Returns its id.
     */
    public static int event(int idPet, int type, double lat, double lng, Object... fields) throws IOException {
        return Integer.parseInt(http("POST", "PetEvents", json(ObjectArrays.concat(new Object[]{"idPet", idPet,
                "idPetEventType", type, "latPetEvent", lat, "lngPetEvent", lng, "petEventStatus", 1,
                "datePetEvent", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()),
                "notesPetEvent", "Seen by the park"}, fields, Object.class))));
    }

    /** JSON of key/value pairs, later pairs over earlier ones; Gson leaves null values out. */
    private static String json(Object... kv) {
        Map<Object, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return new Gson().toJson(m);
    }
}
