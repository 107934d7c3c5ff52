package com.norrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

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
}
