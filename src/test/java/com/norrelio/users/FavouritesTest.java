/*
 * Checks the favourite flag on an event detail and the favourites tab against the stub server.
 * Each test signs in as ana, and fav posts to Fav directly, as a toggle from another phone would,
 * so the app's local store (DbUtils.isFav) and the server can start out disagreeing. The detail
 * tests open the screen through PetEventDetailTest.openFirstHomeCard, and each waits on a toast or
 * a view state because the server's answer arrives asynchronously.
 */
package com.norrelio.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrelio.AppTest;
import com.norrelio.LoginActivity;
import com.norrelio.MainActivity;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.PetEventDetail;
import com.norrelio.petevents.PetEventDetailTest;
import com.norrelio.util.DbUtils;
import com.norrelio.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Favourites: toggled on the event detail as the server answers, and listed in their tab. */
public class FavouritesTest extends AppTest {

    /**
     * Server id of the signed-in user, used as the idUser of favourites posted directly.
     */
    private int ana;

    @Before
    public void logIn() throws Exception {
        skipFirstStart();
        ana = Seed.login("ana").getIdUser();
    }

    @Test
    public void theFabAndMenuToggleTheFavouriteAsTheServerAnswers() throws Exception {
        // The event belongs to another user's pet and lies near the seeded location, so it is the
        // single card on the home list.
        int rex = Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        // Ana made it a favourite on another phone, so this one does not know yet.
        fav(ana, rex);
        ActivityController<PetEventDetail> shown = PetEventDetailTest.openFirstHomeCard(R.id.petevents_list, 1);
        PetEventDetail detail = shown.get();
        FloatingActionButton fab = detail.findViewById(R.id.fab);
        MenuItem item = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite);
        // The local store does not know of the server-side favourite, so the FAB starts
        // unselected.
        assertFalse(fab.isSelected());

        // The server toggles, so this first tap removes the favourite it held: the del_fav toast
        // shows and the FAB, menu, local store and server all end with none.
        fab.performClick();
        waitFor(() -> detail.getString(R.string.del_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fab.isSelected());
        assertFalse(item.isChecked());
        assertFalse(DbUtils.isFav(rex));
        assertEquals("[]", Seed.http("GET", "Fav/ana", null));

        ((AppBarLayout) detail.findViewById(R.id.app_bar)).setExpanded(false, false);
        // The menu item is waited for after the app bar collapses; it is visible only then.
        waitFor(item::isVisible);
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // The second toggle, from the menu, adds the favourite, and all four views of it agree.
        waitFor(fab::isSelected);
        assertTrue(item.isChecked());
        assertTrue(DbUtils.isFav(rex));
        assertTrue(Seed.http("GET", "Fav/ana", null).contains("\"idEvent\":" + rex));

        // Shown again (back from chat or the big map), it still shows the favourite.
        shown.pause().resume();
        // The check survives a pause and resume of the detail screen.
        assertTrue(item.isChecked());
    }

    @Test
    public void aFavouriteTapAfterLogoutOpensTheLoginWithItsSlogan() throws Exception {
        Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        PetEventDetail detail = PetEventDetailTest.openFirstHomeCard(R.id.petevents_list, 1).get();
        // Logs out after the screen opened, so the tap finds no signed-in user.
        PrefUtil.get().logOut();
        detail.findViewById(R.id.fab).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told why through its txtSlogan extra.
        assertEquals(app.getString(R.string.user_error), login.getStringExtra("txtSlogan"));
        // The tap's request still goes out; its answer (a toast) is awaited here, not in the next test.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void theFavouritesTabListsTheUsersFavouritesAndOpensOne() throws Exception {
        int rex = Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        int max = Seed.event(Seed.pet("owner", "namePet", "Max"), NorreLioApplication.TYPE_FOUND, Seed.NEAR_LAT, Seed.NEAR_LNG);
        fav(ana, rex);
        // Rex is ana's favourite and Max only bob's, so the tab must list one card.
        fav(Seed.user("bob"), max);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_fav);
        // The tab switch commits its fragment asynchronously, so the test waits until FavFragment
        // is in the container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FavFragment);
        RecyclerView grid = main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getView().findViewById(R.id.petevents_list);
        // Waits for the view holder as well as the count, so the click below has a bound row.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(main.getString(R.string.title_fav), main.getSupportActionBar().getTitle().toString());
        // Loading the tab stores ana's favourites locally: Rex is marked and Max is not.
        assertTrue(DbUtils.isFav(rex));
        assertFalse(DbUtils.isFav(max));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PetEventDetail.class.getName(), open.getComponent().getClassName());
        // The detail receives the event id inside the bundle extra.
        assertEquals(rex, open.getBundleExtra("bundle").getInt("idEvent"));
    }

    /** Toggles a favourite of the user on the server (POST Fav), as the app does from another phone. */
    private static void fav(int idUser, int idEvent) throws IOException {
        // The body is written by hand as JSON with the two ids.
        Seed.http("POST", "Fav", "{\"idUser\":" + idUser + ",\"idEvent\":" + idEvent + "}");
    }
}
