package com.norrelio.notifications;

import java.util.List;

/**
 * Main entry point for accessing notifications data.
 * <p>
 * Con esto accedmeos a los datos de notificaciones que tenemos en Sqlite
 */

public interface ILocalNotificationsDataSource {

    /**
     * onLoaded and onLoadedNoti carry query results, onSuccess a message for the user, onError the
     * error text.
     */
    interface NotiServiceCallback{
        void onLoaded(List<Notifications> notiList);
        void onLoadedNoti(Notifications notifications);
        void onError(String error);
        void onSuccess(String msg);
    }

    /**
     * Results also go to the callback; the returned list is the one passed to onLoaded.
     */
    List<Notifications> getNotifications(NotiServiceCallback callback);

    void getNotificationById(NotiServiceCallback callback, Long notiId);

    void delNoti(NotiServiceCallback callback);

}
