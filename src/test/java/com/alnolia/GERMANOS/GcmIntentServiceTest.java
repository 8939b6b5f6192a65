package com.alnolia.GERMANOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkScheduler.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Sends GCM's RECEIVE broadcast with the given extras and runs the work it enqueues. */
    static void receive(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        WorkScheduler.runGcmWork();
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePostsNotificationThatOpensItsQuestion() {
        receive("title", "Quiz", "message", "Who won?", "eventid", "ev42", "qid", "7", "goto", "quiz");

        Notification n = posted().get(0);
        assertEquals("Quiz", title(n));
        assertEquals("Who won?", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        Intent tap = tap(n);
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification_pressed", false));
        assertEquals("7", tap.getStringExtra("qid"));
        assertEquals("quiz", tap.getStringExtra("goto"));
    }

    @Test
    public void syncFrequencyPostsEveryNthMessage() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_frequency", "3").commit();
        receive("title", "1");
        receive("title", "2");
        assertEquals(0, posted().size());
        receive("title", "3");
        assertEquals(1, posted().size());
        assertEquals("3", title(posted().get(0)));
    }

    @Test
    public void switchedOffSettingsPostNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).commit();
        receive("title", "a");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notifications_new_message", true).putBoolean("netnotif", false).commit();
        receive("title", "b");
        assertEquals(0, posted().size());
    }

    @Test
    public void unknownTypeOrEmptyExtrasPostNothing() {
        receive("message_type", "something_new", "title", "a");
        receive();
        assertEquals(0, posted().size());
    }

    @Test
    public void missingFieldsFallBack() {
        receive("qid", "1");
        Notification n = posted().get(0);
        assertEquals("New Question", title(n));
        assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachNotificationOpensItsOwnQuestion() {
        receive("qid", "7");
        receive("qid", "8");
        Set<String> qids = new HashSet<>();
        for (Notification n : posted()) {
            qids.add(tap(n).getStringExtra("qid"));
        }
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), qids);
    }
}
