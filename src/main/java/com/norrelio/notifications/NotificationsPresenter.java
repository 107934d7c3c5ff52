/*
 * Loads and deletes notifications through a NotificationsRepository and reports the results to a
 * NotificationsMvp.View. Each public action passes the repository its own anonymous
 * GetNotiCallback, and only the callback methods that fit that action do any work. Each of those
 * first turns off the view's loading state. Loaded lists go through processNotifications, which
 * always passes the list to the view and then shows either the empty state or the delete menu.
 */
package com.norrelio.notifications;

import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;

import java.util.Collections;
import java.util.List;

/**
 * Listens to user actions from the UI ({@link NotificationsFragment}), retrieves the data and updates the
 * UI as required.
 */
public class NotificationsPresenter implements NotificationsMvp.Presenter{


    private final NotificationsRepository mNotiRepository;

    private final NotificationsMvp.View mNotiView;

    public NotificationsPresenter(
            NotificationsRepository repository, NotificationsMvp.View notificationsView) {
        // checkNotNull throws NullPointerException here if the repository or the view is null, so
        // construction fails before any load.
        mNotiRepository = Preconditions.checkNotNull(repository);
        mNotiView = Preconditions.checkNotNull(notificationsView);

    }

    public NotificationsPresenter(
            NotificationsRepository repository) {
        mNotiRepository = Preconditions.checkNotNull(repository);
        mNotiView = null;

    }

    @Override
    public void loadNotifications() {

        Log.d("NOTIFYHPH", "loadNotifications: ");
        // Loading is turned on before the request and turned off in both the success and the error
        // callback.
        mNotiView.showLoadingState(true);
        mNotiRepository.getNotifications(new INotificationsRepository.GetNotiCallback() {
             @Override
             public void onNotiLoaded(List<Notifications> notifications) {
                 mNotiView.showLoadingState(false);
                 processNotifications(notifications);
             }

             @Override
             public void onSuccess() {

             }

             @Override
             public void onDataNotAvailable(String error) {
                 mNotiView.showLoadingState(false);
                 mNotiView.showNotiError(error);
             }

             @Override
             public void onNotiLoadedById(Notifications notifications) {

             }
         });


    }

    @Override
    public void loadNotificationById(Long idNoti) {

        Log.d("NOTIFYHPH", "loadNotificationsById: idNoti=" + idNoti);

        mNotiRepository.getNotificationById(new INotificationsRepository.GetNotiCallback() {

            @Override
            public void onNotiLoaded(List<Notifications> notifications) {
                mNotiView.showLoadingState(false);
                processNotifications(notifications);
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onDataNotAvailable(String error) {
                mNotiView.showLoadingState(false);
                mNotiView.showNotiError(error);

            }

            @Override
            public void onNotiLoadedById(Notifications notifications) {
                mNotiView.showLoadingState(false);
                processNotifications(Collections.singletonList(notifications));
            }
        }, idNoti);

    }

    @Override
    public void delNoti() {
        // On success, turns off loading and shows a short toast; reloading the list is left to the
        // caller.
        mNotiRepository.delNoti(new INotificationsRepository.GetNotiCallback() {

            @Override
            public void onNotiLoaded(List<Notifications> notifications) {

            }

            @Override
            public void onNotiLoadedById(Notifications notifications) {

            }

            @Override
            public void onSuccess() {
                mNotiView.showLoadingState(false);
                Toast.makeText(NorreLioApplication.getContext(), R.string.txt_noti_deleted, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onDataNotAvailable(String error) {
                mNotiView.showLoadingState(false);
                mNotiView.showNotiError(error);
            }
        });

    }

    private void processNotifications(List<Notifications> notifications) {
            // An empty list still goes to showNotifications, so old rows are replaced. Then the
            // empty view appears and the delete item is hidden; after everything is deleted, the
            // list clears instead of keeping the old rows.
            if (notifications.isEmpty()) {
                Log.d("PROFILE", "processPets: Empty");

                mNotiView.showNotifications(notifications);
                mNotiView.showEmptyState();
                mNotiView.showDelMenu(false);
            } else {
                mNotiView.showNotifications(notifications);
                mNotiView.showDelMenu(true);
            }
    }

    public class NotiResponse {

        String message;

        public NotiResponse(String message) {
            this.message = message;
        }
    }

}
