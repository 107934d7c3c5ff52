/*
 * Callback-based contract for reading all notifications, reading one by id and deleting them, with
 * results and failures reported through GetNotiCallback.
 */
package com.norrelio.notifications;

import java.util.List;

public interface INotificationsRepository {

    interface GetNotiCallback {

        void onNotiLoaded(List<Notifications> notifications);

        void onNotiLoadedById(Notifications notification);

        void onDataNotAvailable(String error);

        void onSuccess();
    }


    void getNotifications(GetNotiCallback callback);

    void getNotificationById(GetNotiCallback callback, Long notiId);

    void delNoti(GetNotiCallback callback);

}
