/*
 * Starts WebActivity with and without notification extras and reads back, through the WebView's
 * shadow, the last URL it was asked to load.
 */
package com.alnolia.GERMANOS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static String loaded(Intent intent) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
    }

    @Test
    public void loadsTheQuestionFromANotificationElseTheSite() {
        // goto "quiz" and qid "7" join after the site root as quiz#q7, while a bare intent loads
        // the root alone.
        assertEquals("https://www.eventhost.example/app/quiz#q7", loaded(new Intent()
                .putExtra("notification_pressed", true).putExtra("qid", "7").putExtra("goto", "quiz")));
        assertEquals("https://www.eventhost.example/app/", loaded(new Intent()));
    }
}
