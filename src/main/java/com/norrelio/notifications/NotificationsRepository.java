/*
 * Wraps a local notifications data source and turns its four-method listener into the caller's
 * callback for three operations: loading all stored notifications, loading one by id, and
 * deleting. Each method builds an anonymous listener that forwards only the events that matter for
 * its operation and leaves the other listener methods empty, so those events reach no one. Loads
 * and errors are logged under one tag.
 */
package com.norrelio.notifications;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.List;

public class NotificationsRepository implements INotificationsRepository {

    private final ILocalNotificationsDataSource mLocalNotificationsDataSource;

    public NotificationsRepository(@NonNull ILocalNotificationsDataSource notificationsDataSource) {
        // Guava's checkNotNull throws NullPointerException for a null source, so a repository
        // never exists without one.
        mLocalNotificationsDataSource = Preconditions.checkNotNull(notificationsDataSource);

    }

    @Override
    public void getNotifications(@NonNull final GetNotiCallback callback) {
            // A list result goes to onNotiLoaded and an error message to onDataNotAvailable;
            // single-item and success events are dropped here.
            mLocalNotificationsDataSource.getNotifications(new ILocalNotificationsDataSource.NotiServiceCallback() {
                @Override
                public void onLoaded(List<Notifications> notiList) {
                    callback.onNotiLoaded(notiList);
                    Log.d("NOTIFYHPH", "onLoaded: Cargó notificaciones");
                }

                @Override
                public void onSuccess(String succesMessage) {
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onDataNotAvailable(errorMessage);
                    Log.d("NOTIFYHPH", "onError: Error al cargar Notificaciones " + errorMessage);
                }

                @Override
                public void onLoadedNoti(Notifications notification) {
                }
            });
    }

    @Override
    public void getNotificationById(@NonNull final GetNotiCallback callback, Long idNoti) {
        // The single record is forwarded through onNotiLoadedById and errors through
        // onDataNotAvailable; the id is passed after the listener.
        mLocalNotificationsDataSource.getNotificationById(new ILocalNotificationsDataSource.NotiServiceCallback() {
            @Override
            public void onLoaded(List<Notifications> notiList) {
            }

            @Override
            public void onSuccess(String succesMessage) {
            }

            @Override
            public void onError(String errorMessage) {
                callback.onDataNotAvailable(errorMessage);
                Log.d("NOTIFYHPH", "onError: Error al cargar Notificaciones " + errorMessage);
            }

            @Override
            public void onLoadedNoti(Notifications notification) {
                callback.onNotiLoadedById(notification);
                Log.d("NOTIFYHPH", "onLoaded: Cargó notificaciones");
            }
        }, idNoti);
    }

    @Override
    public void delNoti(@NonNull final GetNotiCallback callback) {
        mLocalNotificationsDataSource.delNoti(new ILocalNotificationsDataSource.NotiServiceCallback() {

            @Override
            public void onLoaded(List<Notifications> notiList) {
            }

            @Override
            public void onSuccess(String succesMessage) {
                // The data source's success message is discarded, because the caller's onSuccess
                // takes no arguments.
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMessage) {
                callback.onDataNotAvailable(errorMessage);
                // Unlike the load paths, the error text is left out of the log line, though the
                // caller still receives it.
                Log.d("NOTIFYHPH", "onError: Error al borrar Notificaciones");
            }

            @Override
            public void onLoadedNoti(Notifications notification) {
            }
        });
    }
}
