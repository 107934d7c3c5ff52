package com.norrelio.notifications;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.norrelio.notifications.petevent.PetEventNotificationJob;

// Crea el job de notificación que corresponde al tag recibido
public class DemoJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // The tag must match the one used when scheduling the job; any other tag returns null.
        switch (tag) {
            case PetEventNotificationJob.TAG:
                return new PetEventNotificationJob();
            default:
                return null;
        }
    }
}
