package com.norrelio.data;

import static com.norrelio.application.NorreLioApplication.ANIMAL_DOG;
import static com.norrelio.application.NorreLioApplication.EVENTSTATUS_ACTIVE;
import static com.norrelio.application.NorreLioApplication.LANG;
import static com.norrelio.application.NorreLioApplication.TYPE_FOUND;
import static com.norrelio.application.NorreLioApplication.TYPE_LOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The repositories against the stub server, as the app's screens call them. */
public class RepositoriesTest extends AppTest {

    private static final double LAT = 40.4168, LNG = -3.7038;
    /** Event fields the screens unbox or show. */
    private static final String[] READ_BY_SCREENS = {"idEvent", "idPet", "idPetEventType", "namePet", "idAnimal",
            "idBreed", "petBreedName", "idGender", "idSize", "idAge", "idColor1", "idColor2", "idColor3",
            "idPeculiarity", "idUser", "nameUser", "imagePath", "cantImages", "countFavPet", "latPetEvent",
            "lngPetEvent", "datePetEvent", "petEventStatus", "petStatus", "distance"};

    private UsersRepository users;
    private PetsRepository pets;
    private PetEventsRepository events;

    /** Records the answer of any repository callback. */
    private static class Answer implements IPetEventsRepository.GetPetEventsCallback,
            IPetEventsRepository.PostPetEventListener, IUsersRepository.OnAuthenticateListener,
            IUsersRepository.GetFavsCallback, IPetsRepository.GetPetsCallback {
        Object value;
        String error;
        boolean done;

        private void set(Object v, String e) {
            value = v;
            error = e;
            done = true;
        }

        @SuppressWarnings("unchecked")
        <T> T ok() {
            assertNull(error);
            return (T) value;
        }

        public void onPetEventLoaded(PetEvent e) { set(e, null); }
        public void onPetEventsLoaded(List<PetEvent> l) { set(l, null); }
        public void onFavsLoaded(List<PetEvent> l) { set(l, null); }
        public void onPetsLoaded(List<Pet> l) { set(l, null); }
        public void onSuccess(String r) { set(r, null); }
        public void onSuccessFav(FavPresenter.FavResponse r) { set(r, null); }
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
        PrefUtil.get().saveIdUser(Integer.parseInt(call(a -> users.addUser(user, a)).ok()));
        return PrefUtil.get().getUser();
    }

    /** A pet of the signed-in user, as AddPetActivity builds it; returns its id. */
    private int addPet(String name) {
        String idUser = String.valueOf(PrefUtil.get().getIdUser());
        Pet pet = new Pet(0, idUser, name, "2020-01-31", "", ANIMAL_DOG, 1, 2, 2, 3, 1, 0, 0, 1, 1, idUser + "_1");
        return Integer.parseInt(call(a -> users.addPet(PrefUtil.get().getUser(), pet, a)).ok());
    }

    /** An open event of the pet, as AddPetEventActivity builds it; returns its id. */
    private int addEvent(int idPet, int type, double lat, double lng) {
        PetEvent event = new PetEvent(0, idPet, type, "2024-05-01", lng, lat, "Near the park", EVENTSTATUS_ACTIVE, 2);
        Map<String, String> params = Map.of("lang", LANG, "action", "0", "idPet", String.valueOf(idPet));
        return Integer.parseInt(call(a -> events.addPetEvent(PrefUtil.get().getUser(), event, params, a)).ok());
    }

    @Test
    public void homeListGetsTheEventsOfItsTypeInsideTheBoxWithWhatTheScreensRead() {
        login("owner");
        int pet = addPet("Rex");
        int lostNear = addEvent(pet, TYPE_LOST, LAT + 0.01, LNG);
        addEvent(pet, TYPE_FOUND, LAT, LNG + 0.01);
        addEvent(pet, TYPE_LOST, LAT + 1, LNG);

        events.refreshPetEvents();
        List<PetEvent> lost = call(a -> events.getPetEvents(a, new PagingPetEventCriteria(1, 10),
                new PetEventsFragment().setWsParams(TYPE_LOST))).ok();

        assertEquals(1, lost.size());
        JsonObject json = new Gson().toJsonTree(lost.get(0)).getAsJsonObject();
        for (String key : READ_BY_SCREENS) {
            assertTrue(key, json.has(key));
        }
        assertEquals(lostNear, json.get("idEvent").getAsInt());
        assertEquals("Rex", json.get("namePet").getAsString());
        assertEquals(app.getResources().getStringArray(R.array.filter_breed_dog)[2], json.get("petBreedName").getAsString());
    }

    @Test
    public void favouriteTogglesForTheSignedInUserAndIsListed() {
        login("owner");
        int event = addEvent(addPet("Rex"), TYPE_LOST, LAT, LNG);
        User fan = login("fan");
        Map<String, String> favParams = Map.of("lat", "" + LAT, "lng", "" + LNG, "um", "km", "lang", LANG);
        FavPresenter.FavParams params = new FavPresenter(users).new FavParams(PrefUtil.get().getIdUser(), event);

        assertEquals("{\"message\":\"true\"}", new Gson().toJson(call(a -> users.addFav(fan, params, a)).<Object>ok()));
        users.refreshPetEvents();
        List<PetEvent> favs = call(a -> users.getFavsUser(a, fan, favParams)).ok();
        assertEquals(1, favs.size());
        assertEquals(event, (int) favs.get(0).getIdEvent());

        assertEquals("{\"message\":\"false\"}", new Gson().toJson(call(a -> users.addFav(fan, params, a)).<Object>ok()));
        users.refreshPetEvents();
        assertEquals(0, ((List<?>) call(a -> users.getFavsUser(a, fan, favParams)).ok()).size());
    }

    @Test
    public void petIsCreatedListedForItsOwnerAndDeleted() {
        login("other");
        addPet("Tom");
        User owner = login("owner");
        int id = addPet("Rex");
        Map<String, String> lang = Map.of("lang", LANG);

        List<Pet> listed = call(a -> pets.getPets(owner, a, lang)).ok();
        assertEquals(1, listed.size());
        assertEquals(id, (int) listed.get(0).getIdPet());
        assertEquals("Rex", listed.get(0).getNamePet());

        call(a -> pets.delPet(owner, id, Map.of("action", app.getString(R.string.ws_action_del)), a)).ok();
        assertEquals(0, ((List<?>) call(a -> pets.getPets(owner, a, lang)).ok()).size());
    }

    @Test
    public void addUserGivesOneIdPerSocialId() {
        String first = call(a -> users.addUser(user("ann"), a)).ok();
        assertEquals(first, call(a -> users.addUser(user("ann"), a)).ok());
        assertNotEquals(first, call(a -> users.addUser(user("bob"), a)).ok());
        assertTrue(Integer.parseInt(first) > 0);
    }

    @Test
    public void serverErrorsAndOfflineReachTheCallersWithTheirMessages() {
        User user = login("owner");
        PetEvent event = new PetEvent(99, 1, TYPE_LOST, "2024-05-01", LNG, LAT, "Near the park", EVENTSTATUS_ACTIVE, 2);
        assertEquals("Unknown pet event 99", call(a -> events.updPetEvent(user, 99, event, Map.of("lang", LANG), a)).error);
        assertEquals("Unknown pet 99", call(a -> pets.getPetById(user, a, 99, Map.of("lang", LANG))).error);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.network_error), call(a -> events.getPetEventsFromServer(a,
                new PagingPetEventCriteria(1, 10), new PetEventsFragment().setWsParams(TYPE_LOST))).error);
    }
}
