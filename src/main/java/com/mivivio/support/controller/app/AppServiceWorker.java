package com.mivivio.support.controller.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic WorkManager worker that runs AppServiceWork with the flag it was enqueued with.
 */
public class AppServiceWorker extends Worker {

    public AppServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * AppServiceWork needs a looper for its retries, so it runs on the main thread.
     */
    @NonNull
    @Override
    public Result doWork() {
        // The flag is 0 when the work was enqueued without one.
        final int flag = getInputData().getInt("flag", 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AppServiceWork.Builder()
                        .setFlag(flag)
                        .build().execute();
            }
        });
        // Success is reported as soon as the task is posted. WorkManager neither waits for
        // AppServiceWork nor sees its outcome.
        return Result.success();
    }
}
