/*
 * Checks the event detail screen, opened either from a home card or from a share link, against
 * events seeded on the server. From a card, the tests follow each way out of the screen: image
 * viewer, related events, map, share and chat. Each outgoing intent is popped with next, which
 * also checks the target class. From a link, the event is loaded by the id in the URI, and an
 * unknown id or a missing date is checked. openFirstHomeCard is public and static so it can be
 * called from outside this class; markers reads the map's marker list by reflection.
 */
package com.norrelio.petevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.norrelio.AppTest;
import com.norrelio.FullScreenImageActivity;
import com.norrelio.MainActivity;
import com.norrelio.MapPointerActivity;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.chat.ChatActivity;
import com.norrelio.petevents.domain.model.PetEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The event detail: opened from a card or a share link, with its images, related events, map, share and chat. */
public class PetEventDetailTest extends AppTest {

    @Before
    public void noTours() {
        // Runs before every test so the activities open without any first-start screens.
        skipFirstStart();
    }

    @Test
    public void aCardOpensTheDetailWithImagesRelatedEventsMapShareAndChat() throws Exception {
        int rex = Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT, Seed.NEAR_LNG);
        // Both events are lost and near each other: 0.02 degrees apart, about 2 km, so both fill
        // the lost list and Max appears as Rex's related event.
        int max = Seed.event(Seed.pet("owner", "namePet", "Max"), NorreLioApplication.TYPE_LOST, Seed.NEAR_LAT + 0.02, Seed.NEAR_LNG);
        ActivityController<PetEventDetail> controller = openFirstHomeCard(R.id.petevents_list, 2);
        PetEventDetail detail = controller.get();
        // The first card opens Rex; its id travels in the "bundle" extra together with the
        // parcelled event.
        assertEquals(rex, detail.getIntent().getBundleExtra("bundle").getInt("idEvent"));
        assertEquals("Rex", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapser)).getTitle().toString());
        assertEquals(detail.getString(R.string.title_lost), text(detail, R.id.txtEventType));
        assertEquals("Beagle", text(detail, R.id.txtBreed));

        ViewPager images = detail.findViewById(R.id.imageSlider);
        // Tapping the first slide opens the full-screen viewer with the event's own image path,
        // and that viewer shows a single page.
        images.getChildAt(0).performClick();
        Intent full = next(detail, FullScreenImageActivity.class);
        assertEquals(((PetEvent) detail.getIntent().getBundleExtra("bundle").getParcelable("petEvent")).getImagePath(),
                full.getStringExtra("imageUrl"));
        ViewPager fullPager = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get().findViewById(R.id.pager);
        assertEquals(1, fullPager.getAdapter().getCount());

        RecyclerView related = detail.findViewById(R.id.petevents_list_related);
        // Waits for a laid-out holder as well as the count, because
        // findViewHolderForAdapterPosition returns null until the row has been laid out.
        waitFor(() -> related.getAdapter().getItemCount() == 1 && related.findViewHolderForAdapterPosition(0) != null);
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(max, next(detail, PetEventDetail.class).getBundleExtra("bundle").getInt("idEvent"));

        View map = detail.findViewById(R.id.map);
        // A touch-up at (1, 1) on the map opens the larger map, carrying the event's latitude and
        // type.
        map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Intent bigMap = next(detail, MapPointerActivity.class);
        assertEquals(Seed.NEAR_LAT, bigMap.getDoubleExtra("latPetEvent", 0), 1e-9);
        assertEquals(NorreLioApplication.TYPE_LOST, bigMap.getIntExtra("idEventType", 0));

        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser; its wrapped ACTION_SEND text is the share URL followed by the
        // event id and the app's language.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(detail.getString(R.string.base_url_share_detail) + rex + "?lang=" + NorreLioApplication.LANG,
                send.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.action_chat, 0);
        Bundle chat = next(detail, ChatActivity.class).getBundleExtra("bundle");
        assertEquals(rex, ((PetEvent) chat.getParcelable("petEvent")).getIdEvent().intValue());

        // Back on the screen, the event is shown again with its one marker.
        controller.pause().resume();
        assertEquals(1, markers(detail).size());
    }

    @Test
    public void aShareLinkLoadsTheEventByIdAndAnUnknownOneShowsTheServersMessage() throws Exception {
        int rex = Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_FOUND, Seed.NEAR_LAT, Seed.NEAR_LNG);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.base_url_share_detail) + rex + "?lang=en"));
        // The link resolves to PetEventDetail through the manifest, so the screen opens from the
        // URI alone.
        assertEquals(PetEventDetail.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PetEventDetail detail = Robolectric.buildActivity(PetEventDetail.class, link).setup().get();
        waitFor(() -> "Rex".equals(String.valueOf(((CollapsingToolbarLayout) detail.findViewById(R.id.collapser)).getTitle())));
        assertEquals(detail.getString(R.string.title_found), text(detail, R.id.txtEventType));
        // Back from a detail opened by link goes to MainActivity.
        detail.onBackPressed();
        next(detail, MainActivity.class);

        // The same intent with id 999, which is not on the server: a toast shows the server's
        // message, which contains the id, and the content stays hidden.
        link.setData(Uri.parse(detail.getString(R.string.base_url_share_detail) + "999"));
        PetEventDetail unknown = Robolectric.buildActivity(PetEventDetail.class, link).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("999"));
        assertEquals(View.GONE, unknown.findViewById(R.id.coordinatorPetEventDetail).getVisibility());
    }

    @Test
    public void anEventWithNoDateOpensWithNoAgeShown() throws Exception {
        // Seeds the event with a null datePetEvent.
        int rex = Seed.event(Seed.pet("owner"), NorreLioApplication.TYPE_FOUND, Seed.NEAR_LAT, Seed.NEAR_LNG, "datePetEvent", null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.base_url_share_detail) + rex));
        PetEventDetail detail = Robolectric.buildActivity(PetEventDetail.class, link).setup().get();
        waitFor(() -> "Rex".equals(String.valueOf(((CollapsingToolbarLayout) detail.findViewById(R.id.collapser)).getTitle())));
        // With no date, the date field stays empty.
        assertEquals("", text(detail, R.id.fecha_perdida));
    }

    /** Starts MainActivity, waits for the rows of a home list and opens the first card's detail. */
    public static ActivityController<PetEventDetail> openFirstHomeCard(int listId, int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(listId);
        // Requires both the expected row count and a laid-out first holder before clicking. The
        // controller is returned already set up, so callers can pause and resume the screen.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(PetEventDetail.class, next(main, PetEventDetail.class)).setup();
    }

    /** The markers on the detail's map stand-in, once its posted work has run. */
    private static List<?> markers(PetEventDetail detail) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads GoogleMap's private markers field by reflection.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<?>) markers.get(map[0]);
    }

    /** The next activity the screen started, checked to be of the class. */
    private static Intent next(Activity from, Class<?> expected) {
        // Pops the oldest started activity, so successive calls walk through the screens in the
        // order they were started; with none started, getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
