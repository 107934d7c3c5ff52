/*
 * Drives the pet-event report screens end to end under Robolectric against the stub server. Each
 * test seeds users, pets and events through Seed and walks the real activities from the home
 * screen, the profile tab or a bare intent. Each next activity is built from the intent the
 * previous one recorded, and the stored event is then read back over HTTP to check what was sent.
 * The helpers keep the order the screens need: an activity is built only after its launcher
 * recorded the intent, the main looper is idled so dialogs and posted work run, and waitFor polls
 * for asynchronous server answers.
 */
package com.norrelio.petevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrelio.AddPetActivity;
import com.norrelio.AppTest;
import com.norrelio.MainActivity;
import com.norrelio.MapPointerAddPetEventActivity;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.SelectPetActivity;
import com.norrelio.SelectPetEventTypeActivity;
import com.norrelio.application.NorreLioApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Report, edit and close a pet event, each from where the user starts it, against the stub server. */
public class ReportPetEventTest extends AppTest {

    /**
     * Runs before each test: the first-start step is skipped and user s1 is seeded as signed in,
     * so every pet the tests add through addPet belongs to that user.
     */
    @Before
    public void logIn() throws Exception {
        skipFirstStart();
        Seed.login("s1");
    }

    @Test
    public void reportsFromTheAddMenuWithStatusDateNotesAndPickedPlace() throws Exception {
        // The lost pet is seeded so the lost-report picker has something to leave out: only the
        // STATUS_WITHME pet is expected in the list (one item), and its id is the one the report
        // must carry.
        addPet(NorreLioApplication.STATUS_LOST);
        int idPet = addPet(NorreLioApplication.STATUS_WITHME);
        // openPetPicker taps the lost-report button on the home screen and builds the picker from
        // the intent that tap recorded.
        SelectPetActivity select = openPetPicker(R.id.action_add_lost).get();
        RecyclerView pets = select.findViewById(R.id.pets_list);
        // Waits for both the adapter count and the laid-out child, so getChildAt(0) below has a
        // row to click.
        waitFor(() -> pets.getAdapter().getItemCount() == 1 && pets.getChildCount() == 1);
        pets.getChildAt(0).performClick();

        // The tap on the row only records an intent; start checks that the intent names
        // AddPetEventActivity and builds the screen from it.
        AddPetEventActivity add = start(AddPetEventActivity.class, shadowOf(select).getNextStartedActivity());
        idle();
        // radioPetStatus8 is the choice the assertions below expect to be stored as STATUS_STOLEN.
        add.findViewById(R.id.radioPetStatus8).performClick();
        add.findViewById(R.id.linearDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so updateDate(2024, 4, 3) means 3 May 2024,
        // which is stored as 2024-05-03.
        picker.updateDate(2024, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.notesPetEvent)).setText("Near the park");
        // Picks 40.5, -3.25 through the map pointer screen; the stored latitude and longitude are
        // compared to these within 1e-9.
        pickPlace(add, 40.5, -3.25);
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        // Saving is asynchronous and the server answer finishes the activity, so the checks below
        // wait on isFinishing instead of idling once.
        waitFor(add::isFinishing);

        assertEquals(add.getString(R.string.addSuccess), ShadowToast.getTextOfLatestToast());
        // No ProgressDialog may still be showing once the save has finished.
        assertFalse(progressUp());
        // wsParams holds the request values the activity sent; the pet id travels as a string.
        assertEquals(String.valueOf(idPet), add.wsParams.get("idPet"));
        // event() fails unless exactly one event comes back for this pet.
        JsonObject e = event("PetEvents/0?idPet=" + idPet);
        assertEquals(NorreLioApplication.TYPE_LOST, e.get("idPetEventType").getAsInt());
        assertEquals(NorreLioApplication.STATUS_STOLEN, e.get("petStatus").getAsInt());
        assertEquals("2024-05-03", e.get("datePetEvent").getAsString());
        assertEquals("Near the park", e.get("notesPetEvent").getAsString());
        assertEquals(40.5, e.get("latPetEvent").getAsDouble(), 1e-9);
        assertEquals(-3.25, e.get("lngPetEvent").getAsDouble(), 1e-9);
        // FirebaseMessaging queues the subscription to the new event's topic in its preferences.
        String topic = "S!" + e.get("idEvent").getAsInt() + ",";
        // The subscription is queued after the save answer, so it is polled for; the comma after
        // the id stops a shorter id from matching a longer one, e.g. S!1, is not inside S!12,.
        waitFor(() -> app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains(topic));
    }

    @Test
    public void addPetFromThePetPickerStopsAtThePetCap() throws Exception {
        // Starting at 1 seeds MAX_PETS - 1 pets up for adoption, one short of the cap, so the
        // first add-pet tap is let through and the second, after one more pet, is refused.
        for (int i = 1; i < NorreLioApplication.MAX_PETS; i++) {
            addPet(NorreLioApplication.STATUS_ADOPT);
        }
        ActivityController<SelectPetActivity> controller = openPetPicker(R.id.action_add_adopt);
        SelectPetActivity select = controller.get();
        RecyclerView pets = select.findViewById(R.id.pets_list);
        // Waits for loading to end with an empty list: the pets already up for adoption are not
        // offered in the adoption picker.
        waitFor(() -> select.findViewById(R.id.item_loading).getVisibility() == View.GONE
                && pets.getAdapter().getItemCount() == 0);
        select.findViewById(R.id.btnAddPet).performClick();
        Intent toAddPet = shadowOf(select).getNextStartedActivity();
        assertEquals(AddPetActivity.class.getName(), toAddPet.getComponent().getClassName());
        // The add-pet form receives the event type the picker was opened for.
        assertEquals(NorreLioApplication.TYPE_ADOPT, toAddPet.getIntExtra("idEventType", 0));

        // This pet brings the user to exactly MAX_PETS.
        addPet(NorreLioApplication.STATUS_WITHME);
        // The pets up for adoption are dropped from the list as they are bound; the adapter's notices stay in its range.
        List<String> outOfRange = new ArrayList<>();
        // Records any change notice whose range reaches past the adapter's current size, e.g.
        // start 2 with count 1 on a one-item list.
        pets.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                if (start < 0 || start + count > pets.getAdapter().getItemCount()) {
                    outOfRange.add(start + "+" + count);
                }
            }
        });
        // Pausing and resuming the picker is expected to reload it, binding the new pet and
        // leaving only that one.
        controller.pause().resume();
        waitFor(() -> pets.getAdapter().getItemCount() == 1);
        assertEquals("[]", outOfRange.toString());
        select.findViewById(R.id.btnAddPet).performClick();
        // At the cap no activity is started; the premium dialog shows instead, its title formatted
        // with MAX_PETS.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(select.getString(R.string.max_pet_buy_premium, NorreLioApplication.MAX_PETS),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void statusButtonOfAPetWithNoEventReportsThroughTheTypeChooser() throws Exception {
        // With no event yet, the status button leads to the event-type chooser, which start checks
        // by class name.
        int idPet = addPet(NorreLioApplication.STATUS_WITHME);
        SelectPetEventTypeActivity chooser = start(SelectPetEventTypeActivity.class, clickStatusButton());
        // Choosing found makes the report a TYPE_FOUND event whose pet status becomes
        // STATUS_FOUND; no date or place is picked on this path.
        chooser.findViewById(R.id.selectPetFound).performClick();
        AddPetEventActivity add = start(AddPetEventActivity.class, shadowOf(chooser).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.notesPetEvent)).setText("Found it");
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        waitFor(add::isFinishing);

        JsonObject e = event("PetEvents/0?idPet=" + idPet);
        assertEquals(NorreLioApplication.TYPE_FOUND, e.get("idPetEventType").getAsInt());
        assertEquals(NorreLioApplication.STATUS_FOUND, e.get("petStatus").getAsInt());
        assertEquals("Found it", e.get("notesPetEvent").getAsString());
    }

    @Test
    public void statusButtonOfAPetWithAnEventEditsThatEvent() throws Exception {
        // Seeds the lost pet and its open event, which the status button should open for editing.
        int idEvent = addLostPetWithEvent();
        AddPetEventActivity add = start(AddPetEventActivity.class, clickStatusButton());
        EditText notes = add.findViewById(R.id.notesPetEvent);
        // The event loads asynchronously; once the old notes appear, the form holds the stored
        // data.
        waitFor(() -> notes.getText().toString().equals("Old notes"));
        // The stored 2024-03-01 is shown day first, as 01/03/2024.
        assertEquals("01/03/2024", ((TextView) add.findViewById(R.id.datePetEvent)).getText().toString());
        notes.setText("New notes");
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        waitFor(add::isFinishing);

        assertFalse(progressUp());
        JsonObject e = event("PetEvents/" + idEvent);
        assertEquals("New notes", e.get("notesPetEvent").getAsString());
        // Fields the edit did not touch keep their stored values: the latitude is still 10.
        assertEquals(10.0, e.get("latPetEvent").getAsDouble(), 1e-9);
        // Still one event in total, so saving in edit mode updated the event instead of posting a
        // second one.
        assertEquals(1, JsonParser.parseString(Seed.http("GET", "PetEvents", null)).getAsJsonArray().size());
    }

    @Test
    public void joinedInUpdateModeAsksThenClosesTheEvent() throws Exception {
        int idEvent = addLostPetWithEvent();
        AddPetEventActivity add = start(AddPetEventActivity.class, clickStatusButton());
        waitFor(() -> ((EditText) add.findViewById(R.id.notesPetEvent)).length() > 0);
        // radioPetStatus5 is the choice stored as STATUS_JOINED below; in update mode it asks for
        // confirmation before saving.
        add.findViewById(R.id.radioPetStatus5).performClick();
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        // Idles so the confirmation dialog is shown before its title is read.
        idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.confirm_joined), confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(add::isFinishing);

        JsonObject e = event("PetEvents/" + idEvent);
        assertEquals(NorreLioApplication.EVENTSTATUS_CLOSED, e.get("petEventStatus").getAsInt());
        assertEquals(NorreLioApplication.STATUS_JOINED, e.get("petStatus").getAsInt());
        // The closed event no longer appears in the plain PetEvents listing, though it is still
        // found by its id above.
        assertEquals("[]", Seed.http("GET", "PetEvents", null));
    }

    @Test
    public void emptyNotesOrAServerErrorLeaveNoProgressUp() throws Exception {
        int idPet = addPet(NorreLioApplication.STATUS_WITHME);
        // The add screen is opened straight from an intent carrying the extras it reads, skipping
        // the picker.
        Intent intent = new Intent(app, AddPetEventActivity.class)
                .putExtra("idPet", idPet).putExtra("idEventType", NorreLioApplication.TYPE_ADOPT).putExtra("idAnimal", 1);
        AddPetEventActivity add = start(AddPetEventActivity.class, intent);
        // Confirming with empty notes is refused on the spot: the error toast shows, no progress
        // stays up and the screen stays open.
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        idle();
        assertEquals(add.getString(R.string.error_no_notes), ShadowToast.getTextOfLatestToast());
        assertFalse(progressUp());
        assertFalse(add.isFinishing());

        // Deleting the pet on the server makes the next save fail, so the error path's progress
        // handling is checked too.
        Seed.http("POST", "Pets/" + idPet + "?action=delete", null);
        ((EditText) add.findViewById(R.id.notesPetEvent)).setText("Good dog");
        shadowOf(add).clickMenuItem(R.id.add_pet_confirm);
        waitFor(() -> add.getString(R.string.error_action).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressUp());
        // The failed save stored no event.
        assertEquals("[]", Seed.http("GET", "PetEvents", null));
    }

    /** Taps an add-menu button on the home screen and opens the pet picker it starts. */
    private ActivityController<SelectPetActivity> openPetPicker(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPetActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the picker begins loading its list.
        return Robolectric.buildActivity(SelectPetActivity.class, intent).setup();
    }

    /** Opens the profile tab and clicks the status button of its only pet; returns the started intent. */
    private Intent clickStatusButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_profile);
        // The profile fragment's list exists only after the tab switch commits, so the test waits
        // for both the view and its single row.
        waitFor(() -> main.findViewById(R.id.pets_list) != null
                && ((RecyclerView) main.findViewById(R.id.pets_list)).getChildCount() == 1);
        ((RecyclerView) main.findViewById(R.id.pets_list)).getChildAt(0).findViewById(R.id.imageStatus).performClick();
        // The status button only records an intent; callers decide which screen it must name.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the map, pans the pointer screen's map to lat,lng, picks it and hands the result back. */
    private void pickPlace(AddPetEventActivity add, double lat, double lng) {
        View map = add.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time read as a tap on the map, which starts the
        // pointer screen for a result.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent toPointer = shadowOf(add).getNextStartedActivityForResult().intent;
        MapPointerAddPetEventActivity pointer = start(MapPointerAddPetEventActivity.class, toPointer);
        // Idles so the pointer's map fragment is ready before getMapAsync is called on it.
        idle();
        ((SupportMapFragment) pointer.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15)));
        // Idles so the camera move to lat,lng at zoom 15 is applied before searchArea is tapped.
        idle();
        pointer.findViewById(R.id.searchArea).performClick();
        assertTrue(pointer.isFinishing());
        // The two activities are built separately, so the pointer's result code and intent are
        // passed to the add screen by hand.
        shadowOf(add).receiveResult(toPointer, shadowOf(pointer).getResultCode(), shadowOf(pointer).getResultIntent());
        // Idles so the add screen handles the result before the caller goes on.
        idle();
    }

    /** Builds the activity an intent names, as the host does. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if the recorded intent names a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as dialog shows and click follow-ups.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean progressUp() {
        // Scans each dialog shown during the test; only a ProgressDialog still on screen counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The one event a GET of that path answers. */
    private static JsonObject event(String path) throws Exception {
        // The GET answer is a JSON array of events.
        JsonArray list = JsonParser.parseString(Seed.http("GET", path, null)).getAsJsonArray();
        assertEquals(1, list.size());
        return list.get(0).getAsJsonObject();
    }

    /** A lost dog with an open event (notes "Old notes", 1 March 2024 at 10,20); returns the event's id. */
    private static int addLostPetWithEvent() throws Exception {
        // Seed.event takes the pet id, the type, latitude 10 and longitude 20, then field name and
        // value pairs.
        return Seed.event(addPet(NorreLioApplication.STATUS_LOST), NorreLioApplication.TYPE_LOST, 10, 20,
                "petStatus", NorreLioApplication.STATUS_LOST, "datePetEvent", "2024-03-01", "notesPetEvent", "Old notes");
    }

    /** A dog of the signed-in user in the status; returns its id. */
    private static int addPet(int status) throws Exception {
        // Stores the pet for user s1 with only its status column set.
        return Seed.pet("s1", "PetStatus_idPetStatus", status);
    }
}
