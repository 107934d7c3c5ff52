/*
 * Turns a stored notification record into a system notification about nearby pet events.
 * getNotificationDbById asks the notifications repository for a record by id and passes it to
 * petEventReminders. That method takes the channel, title and text from string arrays indexed by
 * the record's type, creates the channel on Android 8 and later, and fills a builder. The
 * notification is posted only from Glide's callbacks, once the rounded image either loads or
 * fails, so posting happens after petEventReminders returns.
 */
package com.norrelio.notifications.petevent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norrelio.MainActivity;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.di.DependencyProvider;
import com.norrelio.notifications.INotificationsRepository;
import com.norrelio.notifications.Notifications;
import com.norrelio.util.GlideApp;

import java.util.List;

class PetEventEngine {

    void petEventReminders(Notifications noti) {

        // Tapping opens MainActivity with a "notify" extra holding the notifications tab title;
        // SINGLE_TOP reuses an instance already on top instead of launching another.
        Intent resultIntent = new Intent(NorreLioApplication.getContext(), MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("notify",NorreLioApplication.getContext().getResources().getString(R.string.tab_title_noti));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NorreLioApplication.getContext());
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one pending intent, whose
        // extras are refreshed with the latest intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT );

        // The type number indexes noti_types_str, and that one entry serves as channel id, channel
        // name, description and title, so each type gets its own channel; a type outside the array
        // throws ArrayIndexOutOfBoundsException.
        final String channelId =  NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_str)[noti.getTipoNoti()];

        String notifyText;
        // With several events, the plural template also receives the number of other events: cant
        // 5 fills the last placeholder with 4. The record's pet event supplies animal, breed and
        // event type in both branches.
        if (noti.getCant()>1){
            notifyText = String.format(NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_text_plural)[noti.getTipoNoti()], noti.getPetEvent().getAnimalStr(),noti.getPetEvent().getBreedName(),noti.getPetEvent().getPetEventTypeName(),(noti.getCant()-1));
        }else{
            notifyText = String.format(NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_text_singular)[noti.getTipoNoti()], noti.getPetEvent().getAnimalStr(),noti.getPetEvent().getBreedName(),noti.getPetEvent().getPetEventTypeName());
        }
        final NotificationManager mNotificationManager =
                (NotificationManager) NorreLioApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Importance is read only inside the Android 8 block, so a channel always gets
        // IMPORTANCE_DEFAULT and the 0 fallback is never used.
        final int importance = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? NotificationManager.IMPORTANCE_DEFAULT : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name =  NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_str)[noti.getTipoNoti()];
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            String description = NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_str)[noti.getTipoNoti()];
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            // This runs for every notification; Android keeps an existing channel with the same id
            // rather than creating a duplicate.
            mNotificationManager.createNotificationChannel(mChannel);
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(NorreLioApplication.getContext(), channelId);
        mBuilder.setContentTitle(channelId);
        mBuilder.setContentText(notifyText);
        mBuilder.setNumber(noti.getCant());
        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(R.mipmap.ic_hph);
        mBuilder.setTicker(NorreLioApplication.getContext().getResources().getString(R.string.app_name));
        mBuilder.setShowWhen(true);
        mBuilder.setColor(NorreLioApplication.getContext().getResources().getColor(R.color.primaryColor));
        mBuilder.setLocalOnly(true);
        // On Android 8 and later the channel's settings take the place of these defaults.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText));
        // The notification is posted once the image has loaded into a bitmap, or without its
        // large icon when the image fails to load.
        GlideApp.with(NorreLioApplication.getContext()).asBitmap()
                .load(noti.getImageNoti())
                .transform(new RoundedCorners(NorreLioApplication.getContext().getResources().getInteger(R.integer.cornerRadius)))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,  @Nullable Transition<? super Bitmap> transition) {
                        mBuilder.setLargeIcon(resource);
                        Notification notify = mBuilder.build();
                        // The notification id is the type number, so a newer notification of the
                        // same type replaces the one on screen instead of stacking.
                        NotificationManagerCompat.from(NorreLioApplication.getContext()).notify(noti.getTipoNoti(),notify);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Posted under the same id as the success path, only without a large icon.
                        NotificationManagerCompat.from(NorreLioApplication.getContext()).notify(noti.getTipoNoti(),mBuilder.build());
                    }
                });
    }

    void getNotificationDbById(Long idNoti) {
        // Only the by-id result leads to petEventReminders. The list, success and error callbacks
        // are empty, so a missing record produces no notification and no log.
        DependencyProvider.provideNotificationsRepository(NorreLioApplication.getContext()).getNotificationById(new INotificationsRepository.GetNotiCallback() {
            @Override
            public void onNotiLoaded(List<Notifications> notiList) {

            }


            @Override
            public void onSuccess() {
            }

            @Override
            public void onNotiLoadedById(Notifications notification) {
                petEventReminders(notification);
            }

            @Override
            public void onDataNotAvailable(String errorMessage) {
            }

        },idNoti);
    }

}
