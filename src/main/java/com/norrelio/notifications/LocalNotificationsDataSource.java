/*
 * Reads and deletes notifications stored in the application's SQLite database through Cupboard,
 * and reports each outcome through a NotiServiceCallback. Reads pass every row through withEvent
 * so that its linked pet event comes back fully loaded. Deletion clears the link table and the
 * notifications table inside one transaction.
 */
package com.norrelio.notifications;

import android.util.Log;

import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * Acceso a las notificaciones guardadas en Sqlite
 */

public class LocalNotificationsDataSource implements ILocalNotificationsDataSource {

    /**
     * Kept as a field so the finally block can close the cursor-backed iterable; each
     * getNotifications call replaces it.
     */
    QueryResultIterable<Notifications> itr = null;
    @Override
    public List<Notifications> getNotifications(NotiServiceCallback callback) {
        List<Notifications> lista = new ArrayList<>();
        try {
            Log.d("NOTIFYHPH", "getNotifications: antes de cargar Sqlite");
            // Sorted by _id descending, so the newest stored notification comes first.
            itr = CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).query(Notifications.class).orderBy("_id desc").query();
            for (Notifications notifications : itr) {
                Log.d("NOTIFYHPH", "getNotifications: notiId="+notifications.get_id());
                lista.add(withEvent(notifications));
            }
            // The callback gets the list before the method returns that same list. On failure, the
            // return value holds whatever rows were read before the error.
            callback.onLoaded(lista);
        }
        catch(Exception e)
        {
            Log.d("NOTIFYHPH", "getNotifications: error al obtener sqlite "+e.getMessage());
            callback.onError(e.getMessage());
        }
        finally{
            // Still null when the query itself threw on the first call.
            if (itr != null) {
                itr.close();
            }
        }
        return lista;
    }

    @Override
    public void getNotificationById(NotiServiceCallback callback, Long idNoti) {

        try {
            Log.d("NOTIFYHPH", "getNotificationbyid: antes de cargar Sqlite");
            // A null idNoti throws in longValue, and if get returns null for a missing row,
            // withEvent throws; both cases end in onError.
            Notifications notification = withEvent(CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).get(Notifications.class, idNoti.longValue()));
            callback.onLoadedNoti(notification);

        }
        catch(Exception e)
        {
            Log.d("NOTIFYHPH", "getNotificationbyid: error al obtener sqlite");
            callback.onError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Cupboard reads the event column back as a PetEvent holding only its _id; this loads its row.
     */
    private Notifications withEvent(Notifications noti) {
        if (noti.getPetEvent() != null) {
            noti.setPetEvent(CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).get(noti.getPetEvent()));
        }
        return noti;
    }

    @Override
    public void delNoti(NotiServiceCallback callback) {
        // Both deletes commit together or not at all, because endTransaction rolls back unless
        // setTransactionSuccessful was reached.
        NorreLioApplication.db.beginTransaction();
        try {
            Log.d("NOTIFYHPH", "delNoti: antes de borrar Noti Events");
            // A null selection deletes every row. Link rows go first, before the notifications
            // they point to.
            CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).delete(NotificationEvents.class, null);
            Log.d("NOTIFYHPH", "delNoti: antes de borrar Notifications");
            CupboardFactory.cupboard().withDatabase(NorreLioApplication.db).delete(Notifications.class, null);
            NorreLioApplication.db.setTransactionSuccessful();
            // Runs after the transaction is marked successful, so if this callback throws, the
            // deletes still commit in endTransaction and onError is called as well.
            callback.onSuccess(NorreLioApplication.getContext().getResources().getString(R.string.txt_noti_deleted));
        }
        catch(Exception e)
        {
            Log.e("NOTIFYHPH", "delNoti: ", e);
            callback.onError(e.toString());
        }
        finally {
            NorreLioApplication.db.endTransaction();
        }
    }

}
