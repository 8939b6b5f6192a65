/*
 * Runs the app end to end and prints what happened instead of asserting anything. It prints the
 * URL the launcher activity loaded, then each posted notification's title, text, channel and the
 * activity and extras that a tap would open.
 */
package com.alnolia.GERMANOS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric as Android would: the launcher opens WebActivity, then one GCM
 * message, its fields taken from -Dtitle, -Dmessage, -Deventid, -Dqid and -Dgoto, arrives as the
 * RECEIVE broadcast. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkScheduler.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is found through the manifest's launch intent rather than named here, so
        // whatever the manifest marks as launcher is what starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The cast holds only while the launcher activity's content view is a WebView, as
        // WebActivity's is.
        WebView webView = (WebView) shadowOf(activity).getContentView();
        System.out.println("WebActivity loads " + shadowOf(webView).getLastLoadedUrl());

        List<String> fields = new ArrayList<>();
        // Only properties that are set are added, each as a key followed by its value, which is
        // the pair form WorkScheduler.receive expects. An unset field is left out of the intent
        // entirely.
        for (String field : new String[] {"title", "message", "eventid", "qid", "goto"}) {
            if (System.getProperty(field) != null) {
                fields.add(field);
                fields.add(System.getProperty(field));
            }
        }
        WorkScheduler.receive(fields.toArray(new String[0]));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getString(Notification.EXTRA_TEXT) + " | channel " + n.getChannelId());
            // getSavedIntent reads the intent wrapped by the PendingIntent without firing it.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("A tap opens " + tap.getComponent().getShortClassName() + " with " + tap.getExtras());
        }
    }
}
