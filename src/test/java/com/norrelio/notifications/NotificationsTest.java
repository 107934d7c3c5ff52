package com.norrelio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norrelio.AppTest;
import com.norrelio.MainActivity;
import com.norrelio.R;
import com.norrelio.Seed;
import com.norrelio.SettingsActivity;
import com.norrelio.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The new-events job, the notifications tab and the notification settings, against the stub server. */
public class NotificationsTest extends AppTest {

    /** The app's default location, which MainActivity stores without a location permission. */
    private static final double LAT = 51.5074, LNG = -0.1278;
    /** 0.09 degrees north is about 10 km: outside the default 5 km box, inside 25 km. */
    private static final double FAR = LAT + 0.09;
    private static final long HALF_HOUR = 1800000L;
    private NotificationManager notifications;

    @Before
    public void seed() throws Exception {
        notifications = app.getSystemService(NotificationManager.class);
        skipFirstStart();
        PrefUtil.get().saveLocation(LAT, LNG);
        // The pets' photo (imagePath "rex"), stored as the app stores it; the server makes its thumb.
        Seed.image("pets/rex.jpg", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
    }

    @Test
    public void jobNotifiesNewEventsNearbyAndTheNotificationOpensTheTab() throws Exception {
        seedEvent(LAT + 0.01);
        seedEvent(FAR);
        JobInfo job = scheduledJob();
        assertEquals(2 * HALF_HOUR, job.getIntervalMillis());
        runJob(job);

        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New pets nearby", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lost: Dog, Mixed breed", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        assertEquals(1, PrefUtil.get().getNotiUnread());

        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup().get();
        waitFor(() -> rows(main) != null && rows(main).getChildCount() == 1);
        assertEquals(R.id.menu_item_noti, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals("Lost: Dog, Mixed breed", text(rows(main).getChildAt(0), R.id.text_data));
        assertEquals(View.GONE, main.badge.getVisibility());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, PrefUtil.get().getNotiUnread());
    }

    @Test
    public void tabListsNotificationsOpensOneAndDeletesAll() throws Exception {
        seedEvent(LAT + 0.01);
        seedEvent(LAT - 0.01);
        // The app runs with nothing unread while the job stores news.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runJob(scheduledJob());
        waitFor(() -> shadowOf(notifications).size() == 1);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_noti);
        waitFor(() -> rows(main) != null && rows(main).getChildCount() == 1);
        // Opening the tab clears the unread state: it gets no badge.
        assertNull(main.badge);
        View row = rows(main).getChildAt(0);
        assertEquals("Lost: Dog, Mixed breed and 1 more", text(row, R.id.text_data));
        assertEquals(app.getString(R.string.newStr), text(row, R.id.notiDate));
        assertEquals(app.getColor(R.color.notiNoLeida), ((ColorDrawable) row.getBackground()).getColor());

        row.performClick();
        waitFor(() -> eventsList(main) != null && eventsList(main).getAdapter().getItemCount() == 2);
        main.getSupportFragmentManager().popBackStack();
        waitFor(() -> rows(main) != null && rows(main).getChildCount() == 1);
        assertEquals(app.getColor(R.color.notiLeida), ((ColorDrawable) rows(main).getChildAt(0).getBackground()).getColor());

        main.findViewById(R.id.menu_del_noti).performClick();
        waitFor(() -> true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> rows(main).getChildCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noNoti).getVisibility());
    }

    @Test
    public void jobNotifiesWithoutThePhotoAndTheTabSurvivesEarlyTapsAndRestores() throws Exception {
        // A pet whose photo the image store does not hold.
        Seed.event(Seed.pet("u1", "PetBreeds_idPetBreed", 1, "imagePath", "gone"), 1, LAT + 0.01, LNG);
        runJob(scheduledJob());
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertNull(shadowOf(notifications).getAllNotifications().get(0).getLargeIcon());

        MainActivity main = openTab();
        waitFor(() -> rows(main).getChildCount() == 1);
        // A tap while a reload waits for layout is let go.
        pullToRefresh(main.findViewById(R.id.refresh_layout_noti));
        rows(main).getChildAt(0).performClick();
        // The list and the events, restored from saved state as after a rotation, load again.
        restore(main, new NotificationsFragment());
        waitFor(() -> rows(main) != null && rows(main).getChildCount() == 1);
        rows(main).getChildAt(0).performClick();
        waitFor(() -> eventsList(main) != null && eventsList(main).getAdapter().getItemCount() == 1);
        restore(main, new NotificationsEventsFragment());
        waitFor(() -> eventsList(main) != null && eventsList(main).getAdapter().getItemCount() == 1);
    }

    @Test
    public void settingsRescheduleTheJobAndWidenItsRadius() throws Exception {
        seedEvent(FAR);
        MainActivity main = openTab();
        shadowOf(main).clickMenuItem(R.id.menu_item_settings);
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SettingsActivity.class.getName()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        choose(settings, 0, 2);   // noti_freq "4"
        choose(settings, 1, 4);   // noti_radius "25"

        JobInfo job = scheduledJob();
        assertEquals(4 * HALF_HOUR, job.getIntervalMillis());
        assertEquals(25, PrefUtil.get().getNotiRadius());
        runJob(job);
        waitFor(() -> shadowOf(notifications).size() == 1);
    }

    /** The job the platform holds for the app, as android-job scheduled it. */
    private JobInfo scheduledJob() {
        List<JobInfo> jobs = new ArrayList<>();
        for (JobInfo j : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (j.getService().getClassName().equals(PlatformJobService.class.getName())) {
                jobs.add(j);
            }
        }
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    /** Runs the job as android-job's platform service does when the scheduler starts it. */
    private void runJob(JobInfo job) {
        JobProxy.Common common = new JobProxy.Common(app, new JobCat("NotificationsTest"), job.getId());
        common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    private MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_item_noti);
        waitFor(() -> rows(main) != null);
        return main;
    }

    /** Replaces the shown fragment with a new one made from its arguments and saved state. */
    private static void restore(MainActivity main, Fragment fresh) {
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.frame_container);
        fresh.setArguments(shown.getArguments());
        fresh.setInitialSavedState(fm.saveFragmentInstanceState(shown));
        fm.beginTransaction().replace(R.id.frame_container, fresh).commit();
    }

    /** Picks entry `entry` in the list of the settings' preference at `position`, as a user taps. */
    private static void choose(SettingsActivity settings, int position, int entry) {
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(entry);
        // The click posts the dismissal to the dialog's window, which the host never attaches.
        dialog.dismiss();
        waitFor(() -> true);
    }

    private static RecyclerView rows(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f instanceof NotificationsFragment && f.getView() != null ? f.getView().findViewById(R.id.noti_list) : null;
    }

    private static RecyclerView eventsList(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f instanceof NotificationsEventsFragment && f.getView() != null ? f.getView().findViewById(R.id.petevents_list) : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** An open lost event at (lat, LNG) of a new mixed-breed dog of user u1, created on the server. */
    private static void seedEvent(double lat) throws IOException {
        Seed.event(Seed.pet("u1", "PetBreeds_idPetBreed", 1), 1, lat, LNG);
    }
}
