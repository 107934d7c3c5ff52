package com.norrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norrelio.petevents.PetEventsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeTabWithFiveTabsAndTheAddEventMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        assertEquals(5, menu.size());
        assertEquals(R.id.menu_item_noti, menu.getItem(2).getItemId());
        assertEquals(R.id.menu_item_home, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PetEventsFragment);
        for (int id : new int[]{R.id.action_add_adopt, R.id.action_add_found, R.id.action_add_lost}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiple_actions).getVisibility());
    }

    @Test
    public void backFromAnotherTabGoesHomeThenLeaves() {
        skipFirstStart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_item_fav);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof com.norrelio.users.FavFragment);

        activity.onBackPressed();
        assertEquals(R.id.menu_item_home, navigation.getSelectedItemId());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstProfileVisitShowsItsTourOnceStepByStep() throws Exception {
        skipFirstStart();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStartProfile", true).commit();
        Seed.login("ana");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_profile);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, activity.getString(R.string.msg_title_add_pet)));

        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        overlay.performClick();
        waitFor(() -> shows(decor, activity.getString(R.string.msg_title_edit_pet)));
        overlay.performClick();
        waitFor(() -> shows(decor, activity.getString(R.string.msg_title_logout)));
        overlay.performClick();
        waitFor(() -> overlay.getParent() == null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstStartProfile", true));
    }

    /** Whether a shown text view under the view holds the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
