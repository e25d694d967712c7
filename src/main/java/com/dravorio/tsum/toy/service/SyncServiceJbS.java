/*
 * Schedules and runs the sync pass through JobScheduler. scheduleSync queues a one-off job for
 * this service. When the job starts, it runs SyncService.runSync directly and reports the job
 * finished.
 */
package com.dravorio.tsum.toy.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {

    public static void scheduleSync(Context cxt) {
        ComponentName componentName = new ComponentName(cxt, SyncServiceJbS.class);

        // Fixed job id 8888: scheduling again replaces a pending job with the same id instead of
        // adding another.
        JobInfo.Builder builder = new JobInfo.Builder(8888, componentName);
        // The job may run once at least 1 s has passed and is forced to run by 60 s.
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(60000);
        JobScheduler jobScheduler = (JobScheduler) cxt.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncService.runSync(this);
        // Returning false tells the system the job is done as soon as runSync returns; onStartJob
        // runs on the main thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
