/*
 * Checks the home tab of MainActivity against events seeded on the server. It covers the three
 * type lists, the error and empty views, retry, pull to refresh, invite and the toolbar menu. Each
 * test seeds pets and events through Seed, starts the activity, and then waits on adapter item
 * counts rather than on fixed delays. The helpers reach the lists by id: petevents_list holds lost
 * events, petevents_list2 found and petevents_list3 adoptable, as the seeded types show. The last
 * test drives PetEventsPresenter and PetEventsAdapter directly, to check paging and the adapter's
 * change notifications.
 */
package com.norrelio.petevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelio.AppTest;
import com.norrelio.MainActivity;
import com.norrelio.MapsFragment;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.SettingsActivity;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home tab: nearby lost, found and adoptable events, refresh, retry, invite and its menu. */
public class HomeTest extends AppTest {

    @Before
    public void noIntro() {
        // Runs before every test so that MainActivity opens straight onto the home tab.
        skipFirstStart();
    }

    @Test
    public void listsTheNearbyEventsOfEachTypeWithTheBanner() throws Exception {
        int rex = Seed.pet("owner");
        int lost = Seed.event(rex, NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        // One degree of latitude further north, roughly 111 km away, this lost event is left out,
        // so the lost list still shows one row.
        Seed.event(rex, NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT + 1, Seed.NEAR_LNG);
        Seed.event(rex, NorreLioApplication.TYPE_FOUND, Seed.NEAR_LAT, Seed.NEAR_LNG);
        View home = home();

        waitFor(() -> rows(home, R.id.petevents_list) == 1 && rows(home, R.id.petevents_list2) == 1);
        // The single lost row is the nearby event, compared by id against the one seeded first.
        assertEquals(lost, ((PetEventsAdapter) list(home, R.id.petevents_list).getAdapter()).getItem(0).getIdEvent().intValue());
        // No adoptable event was seeded, so the third list stays empty and its section stays
        // hidden.
        assertEquals(0, rows(home, R.id.petevents_list3));
        assertShown(home, true, R.id.petevents_contentLost, R.id.petevents_contentFound, R.id.adView);
        assertShown(home, false, R.id.petevents_contentAdopt, R.id.noPetEvents, R.id.errorPetEvents);
    }

    @Test
    public void retriesAfterAnErrorAndRefreshesOnAPull() throws Exception {
        int rex = Seed.pet("owner");
        Seed.event(rex, NorreLioApplication.TYPE_ADOPT, Seed.NEAR_LAT, Seed.NEAR_LNG);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same online state can be restored later; the activity then starts with no
        // active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View home = home();
        // An offline first load shows only the error view and hides all three content sections.
        assertShown(home, true, R.id.errorPetEvents);
        assertShown(home, false, R.id.petevents_contentLost, R.id.petevents_contentFound, R.id.petevents_contentAdopt);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry reloads once the network is back, filling the adopt list with its one event and
        // hiding the error view.
        home.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> rows(home, R.id.petevents_list3) == 1);
        assertShown(home, false, R.id.errorPetEvents);

        Seed.event(rex, NorreLioApplication.TYPE_ADOPT, Seed.NEAR_LAT, Seed.NEAR_LNG);
        // A pull reloads from the server, picking up the second adoptable event: one row becomes
        // two.
        pullToRefresh(home.findViewById(R.id.refresh_layout));
        waitFor(() -> rows(home, R.id.petevents_list3) == 2);
    }

    @Test
    public void emptyHomeInvitesFriendsAndItsMenuOpensFilterAndMap() {
        PetEventsFragment fragment = homeFragment();
        MainActivity main = (MainActivity) fragment.requireActivity();
        View home = fragment.getView();
        // Nothing is seeded, so the empty view comes up; it holds the invite button.
        waitFor(() -> home.findViewById(R.id.noPetEvents).getVisibility() == View.VISIBLE);

        // Invite starts a chooser that wraps an ACTION_SEND of plain text carrying the invite URL.
        home.findViewById(R.id.btnInvite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.base_url_invite_detail), send.getStringExtra(Intent.EXTRA_TEXT));

        Menu menu = ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu();
        // The filter item reports the action as handled and opens SettingsActivity; the map item
        // swaps the child container to a MapsFragment.
        assertTrue(menu.performIdentifierAction(R.id.menu_item_filter, 0));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_item_map, 0);
        waitFor(() -> fragment.getChildFragmentManager().findFragmentById(R.id.petevents_container) instanceof MapsFragment);
    }

    /** A list that turns empty and stays so over refreshes, while the others have events, never brings up the empty view. */
    @Test
    public void aListEmptyOverRefreshesNeverBringsUpTheEmptyView() throws Exception {
        int rex = Seed.pet("owner");
        Seed.event(rex, NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        Seed.event(rex, NorreLioApplication.TYPE_FOUND, Seed.NEAR_LAT, Seed.NEAR_LNG);
        int max = Seed.pet("owner", "namePet", "Max");
        Seed.event(max, NorreLioApplication.TYPE_ADOPT, Seed.NEAR_LAT, Seed.NEAR_LNG);
        View home = home();
        waitFor(() -> rows(home, R.id.petevents_list) == 1 && rows(home, R.id.petevents_list2) == 1 && rows(home, R.id.petevents_list3) == 1);
        // Deleting Max removes the only adoptable event, so from the next refresh on the adopt
        // list comes back empty while lost and found still hold one event each.
        Seed.http("POST", "Pets/" + max + "?action=delete", null);
        View empty = home.findViewById(R.id.noPetEvents);
        boolean[] shown = {false};
        int[] replies = {0};
        // Every onChanged on any of the three adapters records whether the empty view was visible
        // at that moment, and counts the reply.
        for (int id : new int[]{R.id.petevents_list, R.id.petevents_list2, R.id.petevents_list3}) {
            list(home, id).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    shown[0] |= empty.getVisibility() == View.VISIBLE;
                    replies[0]++;
                }
            });
        }
        for (int i = 1; i <= 3; i++) {
            pullToRefresh(home.findViewById(R.id.refresh_layout));
            // Each pull brings one onChanged from each of the three lists. After pull i the total
            // is 3·i, for example 6 after the second, and the loop waits for that before pulling
            // again; all is copied because the lambda cannot capture i.
            int all = 3 * i;
            waitFor(() -> replies[0] == all);
        }
        // The empty view was never visible at any notification and is hidden at the end.
        assertFalse(shown[0] || empty.getVisibility() == View.VISIBLE);
        assertShown(home, true, R.id.petevents_contentLost, R.id.petevents_contentFound);
    }

    /** A next-page load appends only page 2, and the adapter announces its footer and new rows where they are. */
    @Test
    public void aNextPageAppendsOnlyNewRowsAnnouncedAtTheirPositions() throws Exception {
        int rex = Seed.pet("owner");
        for (int i = 0; i < 12; i++) {
            Seed.event(rex, NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        }
        // Sets the location the presenter's requests use, since no activity sets it here.
        LocationUtils.setCurrentLocation();
        List<String> pages = new ArrayList<>();
        // A proxy view that records each showPetEvents* call taking a list, as the method name and
        // the list size.
        PetEventsMvp.View view = (PetEventsMvp.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PetEventsMvp.View.class}, (p, m, a) -> {
                    if (m.getName().startsWith("showPetEvents") && a[0] instanceof List) {
                        pages.add(m.getName() + " " + ((List<?>) a[0]).size());
                    }
                    return null;
                });
        PetEventsPresenter presenter = new PetEventsPresenter(DependencyProvider.providePetEventsRepository(app), view, 0);
        Map<String, String> params = new PetEventsFragment().setWsParams(NorreLioApplication.TYPE_LOST);
        // With 12 lost events and pages of 10, the first load shows 10. The two further calls add
        // exactly one entry: page 2 with the remaining 2 events.
        presenter.loadPetEvents(false, params);
        waitFor(() -> pages.size() == 1);
        presenter.loadPetEvents(false, params);
        presenter.loadPetEvents(false, params);
        assertEquals(Arrays.asList("showPetEvents 10", "showPetEventsPage 2"), pages);

        // Starts with two rows, so every change below lands at position 2.
        PetEventsAdapter adapter = new PetEventsAdapter(new ArrayList<>(Arrays.asList(new PetEvent(), new PetEvent())));
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("+" + start + "," + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified.add("-" + start + "," + count);
            }
        });
        // Loading inserts a footer at 2, finishing removes it, and addData inserts the new row at
        // 2, giving "+2,1", "-2,1", "+2,1". Idling the main looper between steps lets any posted
        // notification arrive in order.
        adapter.dataStartedLoading();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.dataFinishedLoading();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.addData(Arrays.asList(new PetEvent()));
        assertEquals(Arrays.asList("+2,1", "-2,1", "+2,1"), notified);
    }

    /** Starts MainActivity and returns its home tab once the first loads are sent. */
    private static PetEventsFragment homeFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted, so the first loads are sent
        // before the fragment is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (PetEventsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static View home() {
        return homeFragment().getView();
    }

    private static RecyclerView list(View home, int id) {
        return home.findViewById(id);
    }

    /**
     * Counts the adapter's items, not the laid-out child views.
     */
    private static int rows(View home, int id) {
        return list(home, id).getAdapter().getItemCount();
    }

    private static void assertShown(View home, boolean shown, int... ids) {
        for (int id : ids) {
            // Uses the view's resource entry name as the failure message, so a failing check names
            // the view.
            assertEquals(home.getResources().getResourceEntryName(id), shown,
                    home.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
