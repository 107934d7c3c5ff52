/*
 * Runs periodically in the background: it asks the server for pet events near the device since the
 * last notification, stores a record linking the returned events, raises the unread badge count
 * and hands the record id to PetEventEngine for display. schedulePeriodic registers the job, with
 * a period derived from a preference, and cancelJob removes a scheduled job by id. Within one run,
 * setWsParams fills the shared request map before the repository call, and the time saved after
 * each load becomes the dateNotify filter of the next run.
 */
package com.norrelio.notifications.petevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.petEvents.IPetEventsRepository;
import com.norrelio.di.DependencyProvider;
import com.norrelio.notifications.NotificationEvents;
import com.norrelio.notifications.Notifications;
import com.norrelio.petevents.domain.criteria.PagingPetEventCriteria;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.DateUtils;
import com.norrelio.util.GeoLocation;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.PrefUtil;

import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.qbusict.cupboard.CupboardFactory;

public class PetEventNotificationJob extends Job {

    public static final String TAG = "show_notification_job_tag";
    public static final int DEFAULT_ALL = -1;
    private HashMap<String, String> wsParams = new HashMap<>();
    /**
     * Static, so the id of the most recently saved record is shared by every instance of the job.
     */
    private static Long idNoti;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        final PagingPetEventCriteria criteria = new PagingPetEventCriteria(1, 20);
        // Must run before the repository call, which receives the map built here from the current
        // location.
        setWsParams();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        DependencyProvider.providePetEventsRepository(getContext()).getPetEventsFromServer(new IPetEventsRepository.GetPetEventsCallback() {
            @Override
            public void onPetEventsLoaded(final List<PetEvent> eventList) {
                if (!eventList.isEmpty()) {
                    final int cant = eventList.size();
                    // Type 0 picks the first entry of the type-indexed string arrays read by
                    // PetEventEngine, and it is also the id the notification is posted under.
                    final int tipoNoti = 0;
                    idNoti = saveNotification(cant, eventList, tipoNoti, eventList.get(0).getImagePathThumb());
                    Log.d("NOTIFYHPH", "onPetEventsLoaded: Trajo "+cant+" mascotas");
                    PetEventEngine engine = new PetEventEngine();
                    engine.getNotificationDbById(idNoti);
                    fbAddEvent(cant);
                }else{
                    Log.d("NOTIFYHPH", "onPetEventsLoaded: No trajo mascotas");
                }
                // This runs for empty and non-empty results alike, so the next request asks only
                // for events after this moment. After onDataNotAvailable it does not run, and the
                // next request reuses the older date.
                PrefUtil.get().saveLastNotify(DateUtils.getCurrentDateTime());
            }

            @Override
            public void onPetEventLoaded(PetEvent petEvent) {

            }

            @Override
            public void onDataNotAvailable(String errorMessage) {
                Log.d("NOTIFYHPH", "onDataNotAvailable: "+errorMessage);
            }
        }, criteria, wsParams);
        // SUCCESS is returned whatever the repository callback receives, so the job manager treats
        // a failed fetch as a finished run.
        return Result.SUCCESS;
    }

    private void fbAddEvent(int cant){
        Bundle params = new Bundle();
        params.putInt("cant_petEvents", cant);
        params.putInt("id_user", PrefUtil.get().getIdUser());
        mFirebaseAnalytics.logEvent("notify_petEvents",params);
    }

    private void setWsParams() {
        final GeoLocation coordenadas = LocationUtils.getCurrentLocation();
        // The bounding box comes from the current location; index 0 fills the min keys and index 1
        // the max keys.
        final GeoLocation[] angulos = LocationUtils.getCurrentCoordinates(coordenadas);
        Log.d("NOTIFYHPH", "setWsParams: Radius="+ PrefUtil.get().getNotiRadius());
        Log.d("NOTIFYHPH", "setWsParams: EarthRadius="+ NorreLioApplication.EARTH_RADIUS);
        final String lastDate = PrefUtil.get().getLastNotify();
        Log.d("NOTIFYHPH", "setWsParams: lastNotifyDate="+ lastDate);
        // The instance reuses one map, so each run starts from an empty one.
        wsParams.clear();
        wsParams.put("lat", String.valueOf(coordenadas.getLatitudeInDegrees()));
        wsParams.put("lng", String.valueOf(coordenadas.getLongitudeInDegrees()));
        wsParams.put("minLat", String.valueOf(angulos[0].getLatitudeInDegrees()));
        wsParams.put("minLng", String.valueOf(angulos[0].getLongitudeInDegrees()));
        wsParams.put("maxLat", String.valueOf(angulos[1].getLatitudeInDegrees()));
        wsParams.put("maxLng", String.valueOf(angulos[1].getLongitudeInDegrees()));
        // These filter values are fixed; only location, dateNotify and lang change between runs.
        wsParams.put("type", "0");
        wsParams.put("animal", "0");
        wsParams.put("gender", "0");
        wsParams.put("size","0");
        wsParams.put("age", "0");
        wsParams.put("date", "0/0/0");
        wsParams.put("dateNotify", lastDate);
        wsParams.put("breed", "0");
        wsParams.put("color1", "0");
        wsParams.put("color2", "0");
        wsParams.put("color3", "0");
        wsParams.put("peculiar", "0");
        wsParams.put("lang", NorreLioApplication.LANG);
        wsParams.put("um", "km");
        Log.d("NOTIFYHPH", "setWsParams: "+ wsParams);
    }

    private Long saveNotification(int cant, List<PetEvent> eventList, int tipoNoti, String imagePath){
        Notifications petNoti= new Notifications(tipoNoti,imagePath, cant, eventList.get(0));
        // The event row is stored first, so the record keeps its _id.
        CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).put(eventList.get(0));
        // Cupboard's put returns the new row id, and the link rows below point to it.
        final Long idNoti = CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).put(petNoti);
        // cant is the list size, so every returned event, the first included, gets its own link
        // row.
        for (int i = 0; i < cant; i++) {
            NotificationEvents petNotiEvents = new NotificationEvents(idNoti, eventList.get(i).getIdEvent());
            CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).put(petNotiEvents);
        }
        // The unread counter grows by one per saved record, not per event: a run that returns 5
        // events adds 1, and the launcher badge shows the new total.
        final int currentUnread = PrefUtil.get().getNotiUnread()+1;
        Log.d("NOTIFYHPH", "saveNotification: cantActual+1="+currentUnread);
        Log.d("NOTIFYHPH", "saveNotification: getIdUser="+ PrefUtil.get().getIdUser());

        PrefUtil.get().saveNotiUnread(currentUnread);
        ShortcutBadger.applyCount(NorreLioApplication.getContext(), currentUnread);
        return idNoti;
    }

    public static void schedulePeriodic(Context ctx) {

        SharedPreferences defSharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to "2" when unset; a non-numeric value makes parseInt throw
        // NumberFormatException.
        final String freq = defSharedPref.getString("noti_freq","2");
        // the frequency preference counts half-hour steps
        final long period = Integer.parseInt(freq) * 1800000L;
        // With the default "2" the period is 3,600,000 ms, one hour, which serves as both interval
        // and flex.
        Log.d("NOTIFYHPH", "schedulePeriodic: "+period);
        // setUpdateCurrent replaces a job already scheduled with this tag, so calling this again
        // after the preference changes reschedules rather than adding a second job.
        new JobRequest.Builder(PetEventNotificationJob.TAG)
                .setPeriodic(period, period)
                .setUpdateCurrent(true)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    public static void cancelJob(int id) {
        JobManager.instance().cancel(id);
    }
}
