/*
 * Runs when WorkManager starts this work: it builds the free-to-play notification through
 * NotificationUtils and then reports success, so WorkManager does not retry it.
 */
package com.prinorix.utils.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Shows the free-to-play reminder when its delay has passed.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        NotificationUtils.createFreeToPlay(getApplicationContext());
        return Result.success();
    }
}
