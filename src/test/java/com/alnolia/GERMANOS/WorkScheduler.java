/*
 * Shadows the platform JobScheduler implementation so that every work item GcmIntentService
 * enqueues is also kept in a static list. receive builds and broadcasts the GCM intent, idles the
 * main looper so BroadcastMessage enqueues the work, and then hands each kept intent to
 * onHandleWork of a freshly set up GcmIntentService.
 */
package com.alnolia.GERMANOS;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's JobScheduler records a job but drops its work; this shadow keeps the work too, and
 * runs it in GcmIntentService as the scheduler would. receive delivers a GCM message that way.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Shared by every test in the JVM. runGcmWork empties it after each receive, so no items carry
     * over into the next message.
     */
    static final List<JobWorkItem> work = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item);
        return super.enqueue(job, item);
    }

    /** Sends GCM's RECEIVE broadcast with the given extras, as key and value pairs, and runs the work. */
    static void receive(String... extras) {
        // The empty Bundle means that receive() with no pairs still sends an extras bundle, empty
        // rather than absent.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
        // An odd number of arguments throws ArrayIndexOutOfBoundsException when it reaches the
        // last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        runGcmWork();
    }

    private static void runGcmWork() {
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        while (!work.isEmpty()) {
            // Items are handled in the order they were enqueued, first in, first handled.
            service.onHandleWork(work.remove(0).getIntent());
        }
    }
}
