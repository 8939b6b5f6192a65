/*
 * Tests the CustomNotifForOldVersions overlay service. Each test instance creates the service
 * once, feeds it the extras GcmIntentService would send through onStartCommand, then drives its
 * views, the telephony state or the main looper. It checks what the overlay shows, what it starts
 * and whether it stopped itself. The last test instead sends GCM messages through WorkScheduler
 * and checks which of them start the overlay, depending on the SDK level, the screen state and the
 * fields present.
 */
package com.alnolia.GERMANOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkScheduler.class)
public class CustomNotifForOldVersionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created service and a
     * fresh overlay.
     */
    private final ServiceController<CustomNotifForOldVersions> controller =
            Robolectric.buildService(CustomNotifForOldVersions.class).create();
    private final CustomNotifForOldVersions overlay = controller.get();

    /** Starts the overlay with the extras that GcmIntentService gives it. */
    private void start() {
        // The time is given as "09:05 PM", and the first test expects it shown as "  09:05 pm  ",
        // lowercased and padded with two spaces on each side.
        overlay.onStartCommand(new Intent().putExtra("title", "Quiz").putExtra("message", "Who won?")
                .putExtra("eventid", "conference2026").putExtra("qid", "7").putExtra("time", "09:05 PM"), 0, 1);
    }

    /**
     * Sends a down and an up event at y 100 with the given x values. A 30-pixel move counts as a
     * swipe, and no move counts as a tap.
     */
    private void touch(float fromX, float toX) {
        overlay.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        overlay.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void showsTheMessageOverTheLockScreen() {
        start();
        assertEquals("Quiz", overlay.notifHeader.getText().toString());
        assertEquals("Who won?", overlay.notifText.getText().toString());
        assertEquals("  09:05 pm  ", overlay.time.getText().toString());
        // The 14-character event ID "conference2026" is shown cut to its first nine characters
        // plus "...".
        assertEquals("conferenc...", overlay.event_right.getText().toString());
    }

    @Test
    public void stickyRestartWithoutIntentStops() {
        // Android passes a null intent when it restarts a sticky service, and the overlay must
        // then stop itself rather than show anything.
        overlay.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void swipeStops() {
        start();
        touch(100, 130);
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void tapOpensTheEventInChromeWhenListed() {
        Uri link = Uri.parse("https://www.eventhost.example/app/conference2026#q7");
        Intent query = new Intent(Intent.ACTION_VIEW).setDataAndType(link, "text/html");
        // Two activities are made to resolve the same link. The package name is the class name
        // minus its last segment, so "com.android.chrome.Main" gives "com.android.chrome". The
        // overlay must pick Chrome even though it is listed second.
        for (String name : new String[] {"org.browser.Main", "com.android.chrome.Main"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.name = name;
            info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, info);
        }
        start();
        touch(100, 100);
        // The tap's effect runs through the main looper, so the looper is advanced one second
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.chrome.Main", opened.getComponent().getClassName());
        assertEquals(link, opened.getData());
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void dotsOpenSettings() {
        start();
        overlay.settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleClickThenDestroyThrowsNothing() {
        start();
        // The click posts work to the main looper. Running that work and then destroying the
        // service must not throw.
        overlay.textTitle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    @Test
    public void ringingCallStops() {
        start();
        // Setting the call state to ringing notifies the overlay's phone listener, which must stop
        // the service at once.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void gcmStartsItOnlyOnOldLockedDevices() {
        // With the screen off at Robolectric's default SDK level, even a message with eventid and
        // qid starts no overlay.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        WorkScheduler.receive("eventid", "ev42", "qid", "7");
        assertNull(shadowOf(app).getNextStartedService());

        // Forcing SDK_INT to KITKAT enables the old-device path. A message without eventid still
        // starts nothing, while one with eventid starts the overlay and passes its extras through.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        WorkScheduler.receive("qid", "7");
        assertNull(shadowOf(app).getNextStartedService());
        WorkScheduler.receive("eventid", "ev42", "qid", "7", "title", "Quiz");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CustomNotifForOldVersions.class.getName(), started.getComponent().getClassName());
        assertEquals("ev42", started.getStringExtra("eventid"));
        assertEquals("Quiz", started.getStringExtra("title"));

        // Once the screen is interactive, the same message on KITKAT starts nothing.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        WorkScheduler.receive("eventid", "ev42", "qid", "7");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
