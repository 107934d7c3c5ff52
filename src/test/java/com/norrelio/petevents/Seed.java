package com.norrelio.petevents;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.norrelio.users.domain.User;
import com.norrelio.util.PrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Seeds the stub server through its HTTP API, and logs a user in as the app stores one. */
public final class Seed {

    /** About 1 km north of the default stored location (R.string.defaultLat / defaultLng). */
    public static final double NEAR_LAT = 51.5164, NEAR_LNG = -0.1278;

    private Seed() {
    }

    /** Sends a request to the stub server and returns its answer (or error) text. */
    public static String http(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Creates the user (POST Users) and returns its server id. */
    public static int user(String social) throws IOException {
        return Integer.parseInt(http("POST", "Users",
                "{\"idUserSocial\":\"" + social + "\",\"nameUser\":\"" + social + "\",\"email\":\"" + social + "@mail.test\"}"));
    }

    /** Creates the user on the server and stores it as the logged-in user. */
    public static User login(String social) throws IOException {
        User user = new User(user(social), social, social, "", social + "@mail.test", "", "", "google", null, null,
                "token-" + social, null, "app");
        PrefUtil.get().saveUser(user);
        return user;
    }

    /** A male small beagle puppy (dog, breed 2) with a collar, owned by the user; returns its id. */
    public static int dog(String ownerSocial, String name) throws IOException {
        user(ownerSocial);
        return Integer.parseInt(http("POST", "Pets", "{\"Users_idUser\":\"" + ownerSocial + "\",\"namePet\":\"" + name
                + "\",\"AnimalTypes_idAnimal\":1,\"PetGenders_idPetGender\":1,\"PetSizesId_idPetSizeId\":1,"
                + "\"PetAges_idPetAge\":1,\"PetBreeds_idPetBreed\":2,\"PetColors_idPetColor1\":1,"
                + "\"PetColors_idPetColor2\":2,\"PetColors_idPetColor3\":0,\"Peculiarities_idPeculiarity\":1,"
                + "\"PetStatus_idPetStatus\":1,\"imagePath\":\"" + name + "\"}"));
    }

    /** An open event of the type for the pet, dated today; returns its id. */
    public static int event(int idPet, int type, double lat, double lng) throws IOException {
        return Integer.parseInt(http("POST", "PetEvents", "{\"idPet\":" + idPet + ",\"idPetEventType\":" + type
                + ",\"latPetEvent\":" + lat + ",\"lngPetEvent\":" + lng + ",\"petEventStatus\":1,\"datePetEvent\":\""
                + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())
                + "\",\"notesPetEvent\":\"Seen by the park\"}"));
    }
}
