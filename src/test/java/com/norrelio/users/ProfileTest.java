/*
 * Exercises the profile tab and the pet screens it opens, against the stub server. Each test signs
 * in as a Google user whose photo is a local PNG, seeds pets through addPet, and drives
 * MainActivity with the profile tab selected; openProfile waits for the tab's two list loads, so
 * later answers cannot overwrite what a test sets up. Screens started by a click are built from
 * the recorded intent by next, and results are read back from the server through pets(). The main
 * field keeps the last MainActivity controller so tests can pause and resume it to reload the
 * list.
 */
package com.norrelio.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrelio.AddPetActivity;
import com.norrelio.AppTest;
import com.norrelio.CropActivity;
import com.norrelio.LoginActivity;
import com.norrelio.MainActivity;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.users.domain.Pet;
import com.norrelio.users.domain.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** The profile tab and the pet screens it leads to, against the stub server. */
public class ProfileTest extends AppTest {

    /**
     * Social id of the seeded user; Seed.pet and the pets() path key the user's pets by it.
     */
    private static final String SOCIAL = "g-ana";

    /**
     * Controller of the last MainActivity started, kept so a test can pause and resume it to make
     * the profile reload.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws IOException {
        skipFirstStart();
        // The profile photo is a 40 by 40 PNG on disk, given as a file URI, so the image loads
        // from a local file.
        Seed.login(new User(0, SOCIAL, "Ana", "Diaz", "ana@example.org", "", "", "google",
                Uri.fromFile(png("photo", 40, 40)).toString(), "0", "token", "1", "app"));
    }

    @Test
    public void profileShowsUserPetsRefreshesEmptyStateAndLogsOut() throws IOException {
        ProfileViews p = openProfile();
        // Before any pet exists, the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, p.empty.getVisibility());
        assertEquals(View.GONE, p.list.getVisibility());
        assertEquals("Ana", ((TextView) p.root.findViewById(R.id.user_profile_name)).getText().toString());
        // Once loaded, the photo is drawn as a RoundedBitmapDrawable, so the test waits for that
        // type.
        waitFor(() -> ((ImageView) p.root.findViewById(R.id.user_profile_photo)).getDrawable()
                instanceof RoundedBitmapDrawable);

        // A pet stored elsewhere appears on pull to refresh.
        addPet("Rex");
        // The pet was stored behind the app's back, so it appears only after the pull to refresh.
        pullToRefresh(p.root.findViewById(R.id.refresh_layout_profile));
        waitFor(() -> p.list.getAdapter().getItemCount() == 1 && p.list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.empty.getVisibility());
        assertEquals("Rex", ((TextView) firstRow(p.list).findViewById(R.id.namePet)).getText().toString());

        p.root.findViewById(R.id.img_logout).performClick();
        // Logout starts the login through the application context, so the intent is read from app,
        // not from the activity.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.logout_message, "Ana"), login.getStringExtra("txtSlogan"));
    }

    @Test
    public void ratingPromptShowsOnceLaunchAndDayCountsAreReached() throws IOException {
        // The rater is seeded one launch short of RATE_LAUNCHES_UNTIL, with the first launch
        // RATE_DAYS_UNTIL + 1 days ago, so the next counted launch meets both thresholds.
        long day = 24 * 60 * 60 * 1000L, now = System.currentTimeMillis();
        app.getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", NorreLioApplication.RATE_LAUNCHES_UNTIL - 1)
                .putLong("date_firstlaunch", now - (NorreLioApplication.RATE_DAYS_UNTIL + 1) * day)
                .putLong("date_lastlaunch", now - 2 * day).commit();
        addPet("Rex");
        // Left before its pets arrive, the profile asks nothing and counts no launch.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = main.get().findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_item_profile);
        // Committing now makes the profile fragment exist, so its list can be grabbed before the
        // tab is left.
        main.get().getSupportFragmentManager().executePendingTransactions();
        RecyclerView left = main.get().findViewById(R.id.pets_list);
        navigation.setSelectedItemId(R.id.menu_item_home);
        main.get().getSupportFragmentManager().executePendingTransactions();
        // The list's load still lands after the tab was left; waiting for it shows the answer came
        // and still no dialog was shown.
        waitFor(() -> left.getAdapter().getItemCount() == 1);
        assertNull(ShadowDialog.getLatestDialog());
        // Opening the profile again, with the pets loaded, counts the launch and shows the prompt.
        openProfile();
        assertEquals(app.getString(R.string.rate_title, app.getString(R.string.app_name)),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The launch count went up by exactly one, to RATE_LAUNCHES_UNTIL.
        assertEquals(NorreLioApplication.RATE_LAUNCHES_UNTIL,
                app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Rating on a phone with no app store for the store link: the choice is still kept.
        shadowOf(app).checkActivities(true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // With checkActivities on, starting an activity nothing resolves throws, yet the choice
        // not to ask again is still stored.
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void addPetWithCroppedPhotoIsStoredAndListed() throws IOException {
        ProfileViews p = openProfile();
        p.root.findViewById(R.id.btnAddPet).performClick();
        // next also checks that the button started AddPetActivity.
        ActivityController<AddPetActivity> add = next(AddPetActivity.class);
        AddPetActivity form = add.get();

        // The photo: picked, cropped in CropActivity, handed back through the static fields.
        form.findViewById(R.id.addPetPickImage).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's result is a 300 by 200 PNG.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("pick", 300, 200))));
        // Stops the form as if the crop screen it started now covers it.
        add.pause().stop();
        ActivityController<CropActivity> crop = next(CropActivity.class);
        // Waits for the crop image to load before cropping.
        waitFor(() -> ((ImageView) crop.get().findViewById(R.id.cropImageView)).getDrawable() != null);
        shadowOf(crop.get()).clickMenuItem(R.id.crop_action_crop);
        waitFor(() -> crop.get().isFinishing());
        // Brings the form back to the front once the crop screen has finished.
        add.restart().start().resume();
        assertNotNull(AddPetActivity.mCroppedImage);
        // The largest centred crop of the pet photo's aspect ratio (R.integer.aspectRatioX:Y, 4:3).
        assertEquals(267, AddPetActivity.mCroppedImage.getWidth());
        assertEquals(200, AddPetActivity.mCroppedImage.getHeight());

        ((EditText) form.findViewById(R.id.addPetName)).setText("Misu");
        form.findViewById(R.id.addPetCat).performClick();
        form.findViewById(R.id.addPetFemale).performClick();
        ((Spinner) form.findViewById(R.id.addPetBreed)).setSelection(2);
        ((ViewGroup) ((ViewGroup) form.findViewById(R.id.addPetColors)).getChildAt(0))
                .getChildAt(1).performClick();
        // Child 1 of the first palette row above is stored as COLOR_ID_ARRAY[1]; the unpicked
        // second colour becomes COLORID_NO_COLOR.
        form.findViewById(R.id.addPetSave).performClick();
        waitFor(form::isFinishing);
        assertEquals(app.getString(R.string.addSuccess), ShadowToast.getTextOfLatestToast());

        JsonArray pets = pets();
        assertEquals(1, pets.size());
        JsonObject pet = pets.get(0).getAsJsonObject();
        assertEquals("Misu", pet.get("namePet").getAsString());
        assertEquals(NorreLioApplication.ANIMAL_CAT, pet.get("AnimalTypes_idAnimal").getAsInt());
        assertEquals(NorreLioApplication.GENDER_FEMALE, pet.get("PetGenders_idPetGender").getAsInt());
        assertEquals(NorreLioApplication.BREED_CAT_ID_ARRAY[3], pet.get("PetBreeds_idPetBreed").getAsInt());
        assertEquals(NorreLioApplication.COLOR_ID_ARRAY[1], pet.get("PetColors_idPetColor1").getAsInt());
        assertEquals(NorreLioApplication.COLORID_NO_COLOR, pet.get("PetColors_idPetColor2").getAsInt());
        // A new pet starts with STATUS_WITHME.
        assertEquals(NorreLioApplication.STATUS_WITHME, pet.get("PetStatus_idPetStatus").getAsInt());
        // The crop is stored where the pet's image URLs point, and the store made its thumb.
        Pet saved = new Gson().fromJson(pet, Pet.class);
        // Both image paths are URLs ImageIO can read: the stored crop keeps its 267 px width and
        // the thumb is 200 px wide.
        assertEquals(267, ImageIO.read(new URL(saved.getImagePath())).getWidth());
        assertEquals(200, ImageIO.read(new URL(saved.getImagePathThumb())).getWidth());

        // Resuming MainActivity reloads the profile list, which now holds the new pet.
        main.pause().resume();
        waitFor(() -> p.list.getAdapter().getItemCount() == 1 && p.list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void atThePetCapTheDialogShowsAndNoFormOpens() throws IOException {
        // Seeds exactly MAX_PETS pets, so the add tap is at the cap.
        for (int i = 0; i < NorreLioApplication.MAX_PETS; i++) addPet("Pet" + i);
        ProfileViews p = openProfile();
        assertEquals(NorreLioApplication.MAX_PETS, p.list.getAdapter().getItemCount());
        // Clears the intents recorded while opening, so the null check below sees only what the
        // add tap started.
        shadowOf(app).clearNextStartedActivities();
        p.root.findViewById(R.id.btnAddPet).performClick();
        // Idles so the cap dialog is shown before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.max_pet_buy_premium, NorreLioApplication.MAX_PETS),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void petDetailShowsThePetEditsItAndDeletesIt() throws IOException {
        int id = addPet("Rex");
        ProfileViews p = openProfile();
        firstRow(p.list).performClick();
        ActivityController<PetDetail> detailController = next(PetDetail.class);
        PetDetail detail = detailController.get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        CollapsingToolbarLayout title = detail.findViewById(R.id.collapserPet);
        // The edit menu item is waited for until it exists and is visible.
        waitFor(() -> toolbar.getMenu().findItem(R.id.editPet) != null
                && toolbar.getMenu().findItem(R.id.editPet).isVisible());
        assertEquals("Rex", title.getTitle().toString());
        // The gender label is shown upper-cased.
        assertEquals(NorreLioApplication.hashGender.get(NorreLioApplication.GENDER_MALE).toUpperCase(),
                text(detail, R.id.txtGender));
        assertEquals(NorreLioApplication.hashSize.get(NorreLioApplication.SIZE_BIG), text(detail, R.id.txtSize));
        assertEquals(NorreLioApplication.hashAge.get(NorreLioApplication.AGE_YOUNG), text(detail, R.id.txtAge));
        assertEquals(NorreLioApplication.hashBreedDog.get(NorreLioApplication.BREED_DOG_ID_ARRAY[2]),
                text(detail, R.id.txtBreed));
        assertEquals(NorreLioApplication.hashPeculiarity.get(NorreLioApplication.PECULIAR_ID_ARRAY[1]),
                text(detail, R.id.txtPeculiarity));
        // Two colours and no third: two swatches.
        ViewGroup palette = detail.findViewById(R.id.colorPickerPalette);
        // The third colour is COLORID_NO_COLOR, so the first palette row holds two swatches.
        assertEquals(2, ((ViewGroup) palette.getChildAt(0)).getChildCount());
        // The image slider gets an adapter for the pet's pictures.
        assertNotNull(((ViewPager) detail.findViewById(R.id.imageSliderPet)).getAdapter());

        // Edit: the form comes filled with the pet and updates it in place.
        shadowOf(detail).clickMenuItem(R.id.editPet);
        // Pauses the detail as the edit form would cover it; resuming it later reloads the pet.
        detailController.pause();
        ActivityController<AddPetActivity> edit = next(AddPetActivity.class);
        EditText name = edit.get().findViewById(R.id.addPetName);
        assertEquals("Rex", name.getText().toString());
        name.setText("Max");
        edit.get().findViewById(R.id.addPetSave).performClick();
        waitFor(() -> edit.get().isFinishing());
        JsonArray pets = pets();
        assertEquals(1, pets.size());
        JsonObject pet = pets.get(0).getAsJsonObject();
        // The edit kept the same pet id, so it updated the pet in place.
        assertEquals(id, pet.get("idPet").getAsInt());
        assertEquals("Max", pet.get("namePet").getAsString());
        assertEquals(NorreLioApplication.BREED_DOG_ID_ARRAY[2], pet.get("PetBreeds_idPetBreed").getAsInt());
        // Values the edit did not change stay as they were: imagePath rex, taken from the name at
        // seeding, and the birthday.
        assertEquals("rex", pet.get("imagePath").getAsString());
        assertEquals("2020-01-02", pet.get("birthdayPet").getAsString());
        detailController.resume();
        // The detail reloads after resume, and its title follows the new name.
        waitFor(() -> "Max".equals(String.valueOf(title.getTitle())));

        // Delete: asks, then the pet is gone and the screen closes.
        shadowOf(detail).clickMenuItem(R.id.deletePet);
        // Idles so the delete confirmation is shown before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals(app.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
        // The server now lists no pets for the user.
        assertEquals(0, pets().size());
    }

    @Test
    public void petDetailOfflineShowsTheEmptyStateAndTheError() {
        // With no active network, the detail shows its error instead of loading the pet.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PetDetail detail = Robolectric.buildActivity(PetDetail.class,
                new Intent(app, PetDetail.class).putExtra("idPet", 1)).setup().get();
        // The whole pet layout stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.coordinatorPet).getVisibility());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private static class ProfileViews {
        View root, empty;
        RecyclerView list;
        /**
         * Count of onChanged notices from the list adapter; openProfile waits for two.
         */
        int answers;
    }

    /**
     * Starts the app and opens the profile tab, as the user does, and waits for both loads the
     * tab starts on opening (onViewCreated, onResume): answers that come later would overwrite
     * the test's own.
     */
    private ProfileViews openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = main.get().findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_item_profile);
        // Commits the tab switch now, so the fragment and its view exist for the lookups below.
        main.get().getSupportFragmentManager().executePendingTransactions();
        ProfileViews p = new ProfileViews();
        p.root = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        p.empty = p.root.findViewById(R.id.noPets);
        p.list = p.root.findViewById(R.id.pets_list);
        // Registered before any answer arrives, so each data-set change notice from a load is
        // counted once.
        p.list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                p.answers++;
            }
        });
        // Two notices mean both opening loads have answered.
        waitFor(() -> p.answers == 2);
        return p;
    }

    /** The activity the last click started, built from its intent as the host would. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Reads the intent from the application, where the clicks in this file record it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The first row of a list, laid out as the screen would. */
    private static View firstRow(RecyclerView list) {
        // Measuring with size 0, which is UNSPECIFIED, then laying out in a 480 by 800 box makes
        // the RecyclerView create its rows; without this, getChildAt(0) can be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    private static String text(Activity a, int id) {
        // Text of a TextView found by id on the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A dog of the signed-in user with the fields the pet screens show, stored on the server. */
    private static int addPet(String name) throws IOException {
        // imagePath is the lower-cased name, e.g. Rex gives rex, which the edit test checks is
        // kept.
        return Seed.pet(SOCIAL, "namePet", name, "birthdayPet", "2020-01-02", "imagePath", name.toLowerCase(),
                "PetGenders_idPetGender", NorreLioApplication.GENDER_MALE,
                "PetBreeds_idPetBreed", NorreLioApplication.BREED_DOG_ID_ARRAY[2],
                "PetSizesId_idPetSizeId", NorreLioApplication.SIZE_BIG, "PetAges_idPetAge", NorreLioApplication.AGE_YOUNG,
                "PetColors_idPetColor1", NorreLioApplication.COLOR_ID_ARRAY[0],
                "PetColors_idPetColor2", NorreLioApplication.COLOR_ID_ARRAY[2],
                "PetColors_idPetColor3", NorreLioApplication.COLORID_NO_COLOR,
                "Peculiarities_idPeculiarity", NorreLioApplication.PECULIAR_ID_ARRAY[1]);
    }

    private static JsonArray pets() throws IOException {
        // Lists the signed-in user's pets from the server as a JSON array.
        return JsonParser.parseString(Seed.http("GET", "Users/" + SOCIAL + "/Pets", null)).getAsJsonArray();
    }

    private static File png(String name, int w, int h) throws IOException {
        // Writes a blank PNG of the given size to a temp file that is deleted when the JVM exits.
        File f = File.createTempFile(name, ".png");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            // Quality 100 is passed, which PNG ignores as it is lossless; the image keeps its
            // exact w by h size.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
