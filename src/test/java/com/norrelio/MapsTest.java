/*
 * Each test seeds pet events on the stub server through Seed, starts MainActivity under
 * Robolectric, switches to the map tab and then polls with settle until the map fragment's
 * markers, pager list and progress indicator reach the expected state. The activity field is
 * shared by every helper, so start must run before any helper that reads it. grantLocation both
 * grants the permission and stores the user's location, and openMap bundles the usual order of
 * grant, start, tab switch and wait. Markers are read from the fragment's own lists (mItems,
 * mMarkers) and from the GoogleMap's private marker list through reflection.
 */
package com.norrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventsAdapter;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.RecyclerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The map tab (MapsFragment) in MainActivity, against the stub server, on a phone-sized screen
 * (the map keeps 750 px of bottom padding).
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MapsTest extends AppTest {

    /**
     * The location grantLocation stores; every seeded event is placed at a small offset in degrees
     * from it.
     */
    private static final double LAT = 40.4168, LNG = -3.7038;

    /**
     * Set by start; mapsFragment, list and the permission checks all read it.
     */
    private MainActivity activity;

    @Test
    public void mapTabAsksForLocationThenShowsEventsAroundTheUser() throws Exception {
        // The first two events lie 0.01 degrees from the stored location, so only they should
        // reach the list.
        seedEvent(1, null, LAT + 0.01, LNG);
        seedEvent(3, null, LAT, LNG - 0.01);
        seedEvent(1, null, LAT + 1, LNG);   // outside the box
        start();
        selectMapTab();
        // With no permission yet, the tab asks for it with request code 1 and the map fragment is
        // not in the container.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(mapsFragment());

        grantLocation();
        // The test delivers the grant itself, calling the result callback with the same request
        // code 1 that the request used.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle(() -> mapsFragment() != null && list().getAdapter().getItemCount() == 2);
        List<Marker> markers = markers();
        // Three markers: the user's own marker, added first and so at index 0 at the stored
        // location, plus one for each of the two nearby events.
        assertEquals(3, markers.size());
        assertEquals(activity.getString(R.string.txt_youarehere), markers.get(0).getTitle());
        assertEquals(new LatLng(LAT, LNG), markers.get(0).getPosition());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void pagerAndMarkersFollowEachOtherAndACardOpensTheDetail() throws Exception {
        int first = seedEvent(1, null, LAT + 0.002, LNG);
        seedEvent(2, null, LAT - 0.002, LNG + 0.002);
        openMap(2);
        MapsFragment maps = mapsFragment();

        // Starting at three quarters of the width, a swipe of half the width to the left makes the
        // pager snap to the second page, which is one full width of scroll offset.
        drag(list(), -list().getWidth() / 2);
        settle(() -> list().computeHorizontalScrollOffset() == list().getWidth());
        Marker on = maps.mItems.get(1);
        // The selected event's marker gets alpha 1 and z-index 20, and the others drop to alpha
        // 0.8.
        assertEquals(1f, on.getAlpha(), 0);
        assertEquals(0.8f, maps.mItems.get(0).getAlpha(), 0);
        assertEquals(20f, on.getZIndex(), 0);
        // The camera moves to the selected marker; 1e-4 degrees allows for rounding in the camera
        // position.
        assertEquals(on.getPosition().latitude, maps.mMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(on.getPosition().longitude, maps.mMap.getCameraPosition().target.longitude, 1e-4);

        // The map's projection turns the first marker's position into pixels on the map view, so
        // tapping there selects that marker and the pager scrolls back to offset 0.
        Point at = maps.mMap.getProjection().toScreenLocation(maps.mItems.get(0).getPosition());
        tap(maps.gMapView, at.x, at.y);
        settle(() -> list().computeHorizontalScrollOffset() == 0);
        assertEquals(1f, maps.mItems.get(0).getAlpha(), 0);

        // A card click starts PetEventDetail with a bundle that holds the event both as idEvent
        // and as the parcelable petEvent.
        list().getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PetEventDetail.class.getName(), detail.getComponent().getClassName());
        Bundle bundle = detail.getBundleExtra("bundle");
        assertEquals(first, bundle.getInt("idEvent"));
        assertEquals(first, ((PetEvent) bundle.getParcelable("petEvent")).getIdEvent().intValue());
    }

    @Test
    public void searchThisAreaLoadsTheEventsOfTheVisibleRegion() throws Exception {
        // One event is near the user; the other is 2 degrees away, outside the first search.
        seedEvent(1, null, LAT, LNG + 0.003);
        int far = seedEvent(2, null, LAT + 2, LNG + 2);
        openMap(1);
        MapsFragment maps = mapsFragment();

        // Centring at zoom 15 just beside the far event leaves only that event in the visible
        // region, and moving the camera shows the search-this-area button.
        maps.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 2.001, LNG + 2.001), 15));
        View search = maps.getView().findViewById(R.id.searchArea);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        settle(() -> maps.mItems.size() == 1 && maps.mItems.get(0).getPosition().latitude == LAT + 2);
        assertEquals(far, ((PetEventsAdapter) list().getAdapter()).getItem(0).getIdEvent().intValue());
        // Two markers: the user's own marker, which stays, and the far event's marker; mItems
        // holds only the event markers.
        assertEquals(2, markers().size());
    }

    @Test
    public void filterDialogStoresTheFiltersAndSearchesWithThem() throws Exception {
        // Field overrides for Seed.pet that match the choices the dialog makes below: gender 2,
        // age 2, size 3, breed 3, colours 4 and 6, peculiarity 2.
        Object[] pet = {"PetGenders_idPetGender", 2, "PetAges_idPetAge", 2, "PetSizesId_idPetSizeId", 3,
                "PetBreeds_idPetBreed", 3, "PetColors_idPetColor1", 4, "PetColors_idPetColor2", 6,
                "Peculiarities_idPeculiarity", 2};
        // Only this event matches every filter: the second has type 2, the third is dated before
        // the filter date, and the fourth uses the default pet.
        int match = seedEvent(1, "2024-06-10", LAT, LNG + 0.001, pet);
        seedEvent(2, "2024-06-10", LAT, LNG - 0.001, pet);
        seedEvent(1, "2024-05-10", LAT + 0.001, LNG, pet);
        seedEvent(1, "2024-06-10", LAT - 0.001, LNG);
        openMap(4);

        MaterialDialog filter = openFilters();
        View dialog = filter.getCustomView();
        Spinner breed = dialog.findViewById(R.id.spinnerBreed);
        ((RadioButton) dialog.findViewById(R.id.radioAnimalCat)).setChecked(true);
        // The breed spinner is refilled for each animal: 8 entries for a cat and 11 for a dog.
        assertEquals(8, breed.getAdapter().getCount());
        ((RadioButton) dialog.findViewById(R.id.radioAnimalDog)).setChecked(true);
        assertEquals(11, breed.getAdapter().getCount());
        breed.setSelection(3);
        for (int id : new int[]{R.id.radioTypeLost, R.id.radioGenderFemale, R.id.radioAgeYoung, R.id.radioSizeBig}) {
            ((RadioButton) dialog.findViewById(id)).setChecked(true);
        }
        ((Spinner) dialog.findViewById(R.id.spinnerPeculiar)).setSelection(2);
        // Palette child i stores colour i + 1, so clicks on children 3 and 5 give colours 4 and 6,
        // and the rejected third click leaves color3 at 0.
        for (int i : new int[]{3, 5, 0}) {   // the third colour is one too many
            ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.colorPickerPaletteDialog)).getChildAt(0)).getChildAt(i).performClick();
        }
        dialog.findViewById(R.id.linearDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 5 is June; the field shows day/month/year without
        // padding, 1/6/2024.
        picker.updateDate(2024, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/6/2024", ((TextView) dialog.findViewById(R.id.filterDate)).getText().toString());
        filter.getActionButton(DialogAction.POSITIVE).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // In the key order of filters: type 1 (lost), animal 1 (dog), gender 2, age 2, size 3,
        // breed 3, colours 4, 6 and 0, peculiarity 2, then day 1, month 6 (stored from 1) and year
        // 2024.
        assertEquals(List.of(1, 1, 2, 2, 3, 3, 4, 6, 0, 2, 1, 6, 2024), filters(prefs));
        settle(() -> list().getAdapter().getItemCount() == 1);
        assertEquals(match, ((PetEventsAdapter) list().getAdapter()).getItem(0).getIdEvent().intValue());

        filter = openFilters();
        // Reopening the dialog restores the saved choices.
        assertTrue(((RadioButton) filter.getCustomView().findViewById(R.id.radioTypeLost)).isChecked());
        // A cat with its breed left at the first entry is a cat of any breed.
        ((RadioButton) filter.getCustomView().findViewById(R.id.radioAnimalCat)).setChecked(true);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, prefs.getInt("filter_breed", -1));
        // Seed.pet makes every pet a dog (AnimalTypes 1), so a cat filter finds nothing.
        settle(() -> list().getAdapter().getItemCount() == 0);
        filter = openFilters();
        // The negative button resets all thirteen stored filters to 0 and searches again without
        // them, so all four events return.
        filter.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(Collections.nCopies(13, 0), filters(prefs));
        settle(() -> list().getAdapter().getItemCount() == 4);
    }

    @Test
    public void filtersAppliedBeforeTheMapIsReadyAreSearchedOnceItIs() throws Exception {
        seedEvent(1, null, LAT + 0.001, LNG);
        int found = seedEvent(2, null, LAT - 0.001, LNG);
        grantLocation();
        start();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_location);
        // Runs the tab's fragment transaction now, so the filter button exists before the map has
        // loaded.
        activity.getSupportFragmentManager().executePendingTransactions();
        mapsFragment().getView().findViewById(R.id.filterMap).performClick();
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) filter.getCustomView().findViewById(R.id.radioTypeFound)).setChecked(true);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        // Found is type 2, so only the second event matches the filter applied before the map was
        // ready.
        settle(() -> mapsFragment().mMarkers.size() == 1);
        assertEquals(found, ((PetEventsAdapter) list().getAdapter()).getItem(0).getIdEvent().intValue());
    }

    @Test
    public void anEmptySearchSaysNoEventsWereFound() {
        // With nothing seeded, the search returns no events, so a toast reports it and the pager
        // is hidden.
        openMap(0);
        assertEquals(activity.getString(R.string.no_petevents_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list().getVisibility());
    }

    /** MainActivity with the location granted, on the map tab, showing count events. */
    private void openMap(int count) {
        // Granting before start means the tab opens the map straight away instead of asking for
        // permission.
        grantLocation();
        start();
        selectMapTab();
        // A hidden progress indicator means the search has finished, so mMarkers holds its final
        // count.
        settle(() -> mapsFragment() != null && mapsFragment().mMap != null && mapsFragment().mMarkers.size() == count
                && mapsFragment().getView().findViewById(R.id.progress_indicator).getVisibility() == View.GONE);
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The stored location is where the user's marker goes (see the first test).
        PrefUtil.get().saveLocation(LAT, LNG);
    }

    private void start() {
        skipFirstStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void selectMapTab() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_location);
        waitFor(() -> true);
    }

    private MapsFragment mapsFragment() {
        // Null while another tab's fragment fills the container.
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f instanceof MapsFragment ? (MapsFragment) f : null;
    }

    private RecyclerViewPager list() {
        return mapsFragment().getView().findViewById(R.id.petevents_list_map);
    }

    /** Runs the main looper with its clock going on (scrolls, animations) until cond holds. */
    private static void settle(BooleanSupplier cond) {
        waitFor(() -> {
            // Each poll moves the main looper's clock forward 200 ms, so scrolls and animations
            // can finish between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.getAsBoolean();
        });
    }

    /** The markers on the map stand-in, oldest first. */
    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        // The marker list is read straight from the map's private markers field, in the order
        // markers were added.
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(mapsFragment().mMap);
    }

    /** A finger swipe by dx pixels across the middle of the view. */
    private static void drag(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        // Starting at 0.75 of the width keeps a leftward swipe of half the width inside the view;
        // for example, width 1080 goes from 810 to 270.
        float x = v.getWidth() * 0.75f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, then the up at 220 ms, give the fling a steady speed of dx per
        // 220 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, so the map reads it as a tap and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private MaterialDialog openFilters() {
        mapsFragment().getView().findViewById(R.id.filterMap).performClick();
        // Idling lets the click show the dialog before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static List<Integer> filters(SharedPreferences prefs) {
        List<Integer> values = new ArrayList<>();
        for (String key : new String[]{"type", "animal", "gender", "age", "size", "breed", "color1", "color2",
                "color3", "peculiar", "date_dd", "date_mm", "date_yyyy"}) {
            // A default of -1 tells a missing key apart from a stored 0.
            values.add(prefs.getInt("filter_" + key, -1));
        }
        return values;
    }

    /** An open event (date null: none) of a new pet of user u1, created on the server; pet: key/values. */
    private static int seedEvent(int type, String date, double lat, double lng, Object... pet) throws IOException {
        return Seed.event(Seed.pet("u1", pet), type, lat, lng, "datePetEvent", date);
    }
}
