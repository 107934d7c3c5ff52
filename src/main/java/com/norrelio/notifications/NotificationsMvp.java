/*
 * Defines the contract between the notifications screen and its presenter: the presenter loads,
 * loads by id or deletes notifications, and the view shows results, errors, loading and the delete
 * menu.
 */
package com.norrelio.notifications;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface NotificationsMvp {

    interface View {

        void showEmptyState();

        void showNotiError(String message);

        void showNotifications(List<Notifications> notifications);

        void showLoadingState(boolean show);

        void showDelMenu(boolean show);

    }

    interface Presenter {

        void loadNotifications();

        void delNoti();
        void loadNotificationById(Long idNoti);


    }
}
