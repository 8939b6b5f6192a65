/*
 * Tests GcmIntentService by sending GCM messages through WorkScheduler.receive and reading what
 * the NotificationManager shadow recorded: the notifications posted, their title and text, their
 * channel, and the intent a tap would fire. Settings are written to the default SharedPreferences
 * before the messages are sent, because the service reads them there at handling time.
 */
package com.alnolia.GERMANOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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

    private List<Notification> posted() {
        // Lists every notification the manager recorded during this test, in the order the shadow
        // keeps them.
        return shadowOf(manager).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static Intent tap(Notification n) {
        // Returns the intent wrapped by the content PendingIntent, so the test sees where a tap
        // leads without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePostsNotificationThatOpensItsQuestion() {
        WorkScheduler.receive("title", "Quiz", "message", "Who won?", "eventid", "ev42", "qid", "7", "goto", "quiz");

        Notification n = posted().get(0);
        assertEquals("Quiz", title(n));
        assertEquals("Who won?", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel must be registered with the manager, not just named on the notification.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        Intent tap = tap(n);
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification_pressed", false));
        assertEquals("7", tap.getStringExtra("qid"));
        assertEquals("quiz", tap.getStringExtra("goto"));
    }

    @Test
    public void syncFrequencyPostsEveryNthMessage() {
        // sync_frequency is stored as a string. With "3", the first two messages post nothing and
        // the third posts exactly one notification, which carries the third message's title.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_frequency", "3").commit();
        WorkScheduler.receive("title", "1");
        WorkScheduler.receive("title", "2");
        assertEquals(0, posted().size());
        WorkScheduler.receive("title", "3");
        assertEquals(1, posted().size());
        assertEquals("3", title(posted().get(0)));
    }

    @Test
    public void switchedOffSettingsPostNothing() {
        // Turning off either notifications_new_message or netnotif is enough to suppress posting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).commit();
        WorkScheduler.receive("title", "a");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notifications_new_message", true).putBoolean("netnotif", false).commit();
        WorkScheduler.receive("title", "b");
        assertEquals(0, posted().size());
    }

    @Test
    public void unknownTypeOrEmptyExtrasPostNothing() {
        // A message_type other than the known ones posts nothing, and so does a broadcast whose
        // extras bundle is empty.
        WorkScheduler.receive("message_type", "something_new", "title", "a");
        WorkScheduler.receive();
        assertEquals(0, posted().size());
    }

    @Test
    public void missingFieldsFallBack() {
        // With only qid present, the title falls back to "New Question" and the text to "Message".
        WorkScheduler.receive("qid", "1");
        Notification n = posted().get(0);
        assertEquals("New Question", title(n));
        assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachNotificationOpensItsOwnQuestion() {
        // The set must hold both 7 and 8. If the second message replaced the first notification or
        // shared its PendingIntent extras, one qid would be missing.
        WorkScheduler.receive("qid", "7");
        WorkScheduler.receive("qid", "8");
        Set<String> qids = new HashSet<>();
        for (Notification n : posted()) {
            qids.add(tap(n).getStringExtra("qid"));
        }
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), qids);
    }
}
