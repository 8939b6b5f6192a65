package com.alnolia.GERMANOS;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's JobScheduler records a job but drops its work; this shadow keeps the work too, and
 * runs it in GcmIntentService as the scheduler would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    static final List<JobWorkItem> work = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item);
        return super.enqueue(job, item);
    }

    static void runGcmWork() {
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        while (!work.isEmpty()) {
            service.onHandleWork(work.remove(0).getIntent());
        }
    }
}
