/*
 * Drives the users, pets and pet-event repositories as the app's screens do, and checks what
 * reaches their callbacks. One Answer object stands in for every callback type. call hands it to a
 * single request and waits until some callback marks it done, so each request finishes before the
 * next line runs. login runs first in each test because the update, delete and add calls all take
 * the signed-in user.
 */
package com.norrelio.data;

import static com.norrelio.application.NorreLioApplication.EVENTSTATUS_ACTIVE;
import static com.norrelio.application.NorreLioApplication.LANG;
import static com.norrelio.application.NorreLioApplication.TYPE_LOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norrelio.AppTest;
import com.norrelio.R;
import com.norrelio.data.petEvents.IPetEventsRepository;
import com.norrelio.data.petEvents.PetEventsRepository;
import com.norrelio.data.users.IPetsRepository;
import com.norrelio.data.users.IUsersRepository;
import com.norrelio.data.users.PetsRepository;
import com.norrelio.data.users.UsersRepository;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.PetEventsFragment;
import com.norrelio.petevents.domain.criteria.PagingPetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;
import com.norrelio.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The repositories against the stub server, as the app's screens call them. */
public class RepositoriesTest extends AppTest {

    /**
     * Saved as the current location before each test and passed into every PetEvent built here.
     */
    private static final double LAT = 40.4168, LNG = -3.7038;

    private UsersRepository users;
    private PetsRepository pets;
    private PetEventsRepository events;

    /** Records the answer of any repository callback. */
    private static class Answer implements IPetEventsRepository.GetPetEventsCallback,
            IPetEventsRepository.PostPetEventListener, IUsersRepository.OnAuthenticateListener,
            IPetsRepository.GetPetsCallback {
        /**
         * Once done is set, a success path holds a value with a null error, and a failure path
         * holds a null value with the message.
         */
        Object value;
        String error;
        boolean done;

        private void set(Object v, String e) {
            value = v;
            error = e;
            done = true;
        }

        /**
         * Fails the test on any recorded error, and otherwise casts the value to whatever type the
         * call site expects, so a wrong type shows up only at that use as a ClassCastException.
         */
        @SuppressWarnings("unchecked")
        <T> T ok() {
            assertNull(error);
            return (T) value;
        }

        public void onPetEventLoaded(PetEvent e) { set(e, null); }
        public void onPetEventsLoaded(List<PetEvent> l) { set(l, null); }
        public void onPetsLoaded(List<Pet> l) { set(l, null); }
        public void onSuccess(String r) { set(r, null); }
        public void onSuccessFav(FavPresenter.FavResponse r) { set(r, null); }
        /**
         * The no-argument success records an empty string rather than null, which lets the 204
         * delete below be checked as ok() returning "".
         */
        public void onSuccess() { set("", null); }
        public void onDataNotAvailable(String m) { set(null, m); }
        public void onError(String m) { set(null, m); }
    }

    @Before
    public void repositories() {
        users = DependencyProvider.provideUsersRepository(app);
        pets = DependencyProvider.providePetsRepository(app);
        events = DependencyProvider.providePetEventsRepository(app);
        PrefUtil.get().saveLocation(LAT, LNG);
    }

    /**
     * A fresh Answer per request keeps results from carrying over between calls; the method
     * returns once any callback has set done.
     */
    private static Answer call(Consumer<Answer> request) {
        Answer a = new Answer();
        request.accept(a);
        waitFor(() -> a.done);
        return a;
    }

    private User user(String social) {
        return new User(0, social, "Ann", "Lee", social + "@mail.test", "", "", app.getString(R.string.platformGoogle),
                null, "0", "token-" + social, app.getString(R.string.profile_user), app.getString(R.string.facebook_app_id));
    }

    /** Signs in as LoginActivity does: the user stored, sent to the server, its id stored. */
    private User login(String social) {
        User user = user(social);
        PrefUtil.get().saveUser(user);
        // addUser answers with a string that must parse as an int and is stored as the user id; a
        // non-numeric answer fails here with NumberFormatException. The user is then read back
        // from preferences rather than taken from the local object.
        PrefUtil.get().saveIdUser(Integer.parseInt(call(a -> users.addUser(user, a)).ok()));
        return PrefUtil.get().getUser();
    }

    @Test
    public void serverErrorsAndOfflineReachTheCallersWithTheirMessages() {
        User user = login("owner");
        PetEvent event = new PetEvent(99, 1, TYPE_LOST, "2024-05-01", LNG, LAT, "Near the park", EVENTSTATUS_ACTIVE, 2);
        // Neither event 99 nor pet 99 exists on the server, so both calls receive its error text
        // as the message.
        assertEquals("Unknown pet event 99", call(a -> events.updPetEvent(user, 99, event, Map.of("lang", LANG), a)).error);
        assertEquals("Unknown pet 99", call(a -> pets.getPetById(user, a, 99, Map.of("lang", LANG))).error);

        // With no active network, both the paged list request and the by-id request end with the
        // network_error string.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.network_error), call(a -> events.getPetEventsFromServer(a,
                new PagingPetEventCriteria(1, 10), new PetEventsFragment().setWsParams(TYPE_LOST))).error);
        assertEquals(app.getString(R.string.network_error), call(a -> events.getPetEventById(a, 99, Map.of("lang", LANG), null)).error);
    }

    @Test
    public void aDeleteAnsweredWithNoContentSucceedsAndErrorsWithNoContentTypeReachTheCallers() throws IOException {
        User user = login("owner");
        Pet pet = new Pet(2, "owner", "Rex", null, null, 1, 1, 2, 1, 1, 1, 2, 0, 1, 1, "rex");
        // A server that deletes pet 1 with 204 No Content and answers anything else with a bare 500.
        server.stop();
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        bare.createContext("/", ex -> {
            // A length of -1 sends no body, so no answer carries a Content-Type; every path except
            // /Pets/1 gets a 500.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/Pets/1") ? 204 : 500, -1);
            ex.close();
        });
        bare.start();
        try {
            Map<String, String> delete = Map.of("action", app.getString(R.string.ws_action_del));
            // The 204 with no body reaches the no-argument onSuccess, hence the empty string.
            assertEquals("", call(a -> pets.delPet(user, 1, delete, a)).ok());
            // For every call against this server, the error is the status line text.
            assertEquals("500 Internal Server Error", call(a -> pets.delPet(user, 2, delete, a)).error);
            assertEquals("500 Internal Server Error", call(a -> users.addUser(user, a)).error);
            assertEquals("500 Internal Server Error", call(a -> users.addPet(user, pet, a)).error);
            assertEquals("500 Internal Server Error", call(a -> users.updPet(user, 2, pet, a)).error);
            PetEvent event = new PetEvent(0, 1, TYPE_LOST, "2024-05-01", LNG, LAT, "Near the park", EVENTSTATUS_ACTIVE, 2);
            assertEquals("500 Internal Server Error", call(a -> events.addPetEvent(user, event, Map.of("lang", LANG), a)).error);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            bare.stop(0);
        }
    }
}
