/*
 * Checks MainActivity's bottom navigation, back handling, stored location and profile tour, each
 * on the fresh app AppTest sets up. Tests wait on the main looper with waitFor or advance its
 * clock with idleFor. The tour tests also sleep in real time, because idling runs only the main
 * looper and the tour involves another thread. The tour and field helpers read TapTargetView's
 * private state by reflection to learn which step is showing and where its target lies.
 */
package com.norrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norrelio.petevents.PetEventsFragment;
import com.norrelio.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeTabWithFiveTabsAndTheAddEventMenu() {
        // There is no skipFirstStart here, so this runs as a first start. Waiting for a fragment
        // in the frame container confirms the home content has been added.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        assertEquals(5, menu.size());
        // Index 2 is the middle item of the five.
        assertEquals(R.id.menu_item_noti, menu.getItem(2).getItemId());
        assertEquals(R.id.menu_item_home, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PetEventsFragment);
        for (int id : new int[]{R.id.action_add_adopt, R.id.action_add_found, R.id.action_add_lost}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiple_actions).getVisibility());
    }

    @Test
    public void aStartRecreatedBeforeTheFirstFixKeepsThatFixOnly() {
        skipFirstStart();
        // The permission is granted before the activity exists, and the activity is recreated
        // right after setup, before any location arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Two locations, 40.5 then 41.5 at longitude -3.5, are sent with the current elapsed time,
        // and the looper clock moves 11 seconds after each. The stored latitude must equal 40.5
        // exactly (delta 0), so the second location must not replace the first.
        for (double lat : new double[]{40.5, 41.5}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(-3.5);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        assertEquals(40.5, PrefUtil.get().getLocation().getLatitudeInDegrees(), 0);
    }

    @Test
    public void backFromAnotherTabGoesHomeThenLeaves() {
        skipFirstStart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_item_fav);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof com.norrelio.users.FavFragment);

        // The first back from the favourites tab only switches to home. The second, already at
        // home, finishes the activity.
        activity.onBackPressed();
        assertEquals(R.id.menu_item_home, navigation.getSelectedItemId());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstProfileVisitShowsItsTourOnceStepByStep() throws Exception {
        MainActivity activity = openProfileOnFirstVisit();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The three steps must come in this order: add pet, edit pet, logout. Each pass waits
        // until the top step shows the expected title, so a step out of order times out in
        // waitFor.
        for (int title : new int[]{R.string.msg_title_add_pet, R.string.msg_title_edit_pet, R.string.msg_title_logout}) {
            waitFor(() -> tour(decor) != null && activity.getString(title).equals(field(tour(decor), "title").toString()));
            TapTargetView step = tour(decor);
            // The step takes taps once it has grown in; a tap on its target goes on.
            Rect target = (Rect) field(step, "targetBounds");
            long now = SystemClock.uptimeMillis();
            // A second of looper time passes before both the down and the up event. Both events
            // carry the same down and event time and land at the centre of the target's bounds.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                step.dispatchTouchEvent(MotionEvent.obtain(now, now, action, target.centerX(), target.centerY(), 0));
            }
            waitFor(() -> tour(decor) != step);
        }
        waitFor(() -> tour(decor) == null);
        // The flag is read with a default of true, so a false result means it was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstStartProfile", true));

        // A later visit shows no tour.
        navigation.setSelectedItemId(R.id.menu_item_home);
        navigation.setSelectedItemId(R.id.menu_item_profile);
        // Looper time, then half a second of real time for work off the main thread, then looper
        // time again, before asserting that no tour step was added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(tour(decor));
    }

    @Test
    public void leavingTheProfileBeforeItsTourShowsIsNoCrash() throws Exception {
        MainActivity activity = openProfileOnFirstVisit();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The tour's thread has taken its turn and handed the tour to the screen; the user goes home first.
        for (int i = 0; i < 500 && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstStartProfile", true); i++) {
            Thread.sleep(10);
        }
        // The poll above tries 500 times, 10 ms apart (about 5 s), and ends quietly if the flag
        // never turns false; 200 ms more then pass before leaving.
        Thread.sleep(200);
        navigation.setSelectedItemId(R.id.menu_item_home);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The switch home runs at once, then a second of looper time passes, so anything posted
        // for the tour has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(tour((ViewGroup) activity.getWindow().getDecorView()));
    }

    /** Opens the profile tab of a logged-in user who has not seen its tour yet. */
    private MainActivity openProfileOnFirstVisit() throws Exception {
        skipFirstStart();
        // skipFirstStart writes firstStartProfile as false, so it is set back to true afterwards.
        // commit writes it synchronously, before MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStartProfile", true).commit();
        Seed.login("ana");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_profile);
        return activity;
    }

    /** The tour step shown over the screen, if any. */
    private static TapTargetView tour(ViewGroup decor) {
        // Only the decor's direct children are checked, and the first TapTargetView found is
        // returned.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A field of the tour step: it shows its title and target by drawing them. */
    private static Object field(TapTargetView step, String name) {
        try {
            // A missing field or refused access becomes an AssertionError, so the test fails with
            // the cause.
            Field f = TapTargetView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(step);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
