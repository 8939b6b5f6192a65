/*
 * A JobIntentService that handles GCM messages handed over by BroadcastMessage. For send-error,
 * deleted and regular message types with non-empty extras, sendNotification builds a status-bar
 * notification and, below Lollipop with the screen off or locked, also starts the
 * CustomNotifForOldVersions overlay. A "count" preference counts incoming messages so that
 * notifications are posted only once every sync_frequency messages. Notification ids come from a
 * static counter, so earlier notifications stay in place. When the work ends, the wakeful intent
 * is released.
 */
package com.alnolia.GERMANOS;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GcmIntentService extends JobIntentService {
    /**
     * JobIntentService needs the same job id on every enqueue for this class.
     */
    static final int JOB_ID = 1000;
    public static final String TAG = "GCM Demo";
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GcmIntentService.class, JOB_ID, work);
    }

    public GcmIntentService() {
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Empty extras skip all notification work, but the wakeful intent is still completed
        // below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // The loop only writes log lines; it does no work and adds no delay.
                for (int i=0; i<5; i++) {
                    Log.i(TAG, "Working... " + (i+1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.

                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BroadcastMessage.completeWakefulIntent(intent);
    }

    private NotificationManager mNotificationManager;
    /**
     * Static, so it keeps counting across service instances in the same process. It is used as
     * both the notification id and the PendingIntent request code, so each notification keeps its
     * own qid and goto extras.
     */
    public static int nextNotificationId = 1;
    Date today;

    /**
     * 12-hour time with an AM/PM marker, e.g. "09:05 PM", which the overlay lowercases.
     */
    DateFormat timeFormatter = new SimpleDateFormat("hh:mm aa");
    String cTime;

    // Put the message into a notification and post it.
    private void sendNotification(Bundle mydata) {
        

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GcmIntentService.this);

        // With no stored value the counter starts at 1.
        int count = prefs.getInt("count", 1);

        Map<String,?> keys = prefs.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values", entry.getKey() + ": " +
                    entry.getValue().toString());
        }

        // With sync_frequency "3": the first message reads 1 and stores 2, the second reads 2 and
        // stores 3, and the third reads 3, posts, and stores 1 again, so one message in three
        // posts. A non-numeric sync_frequency makes parseInt throw.
        if(prefs.getBoolean("notifications_new_message", true) && prefs.getBoolean("netnotif", true) && count >= Integer.parseInt(prefs.getString("sync_frequency", "1"))) {

             today = new Date();
             cTime = timeFormatter.format(today);
            
            
            String title, message, eventid, qid, goTo;
            

        if (mydata.getString("title") != null) {
            title = mydata.getString("title");
        } else {
        	title = "New Question";
        }

        if (mydata.getString("eventid") != null) {
            eventid = mydata.getString("eventid");
        } else { eventid = "unknown"; }

        if (mydata.getString("message") != null) {
            message = mydata.getString("message");
        } else { message = "Message"; }

        if (mydata.getString("qid") != null) {
          qid = mydata.getString("qid");
        } else { qid = ""; }

        if (mydata.getString("goto") != null) {
            goTo = mydata.getString("goto");
        } else { goTo = ""; }
       

        long[] vibratePattern;

        // A vibration pattern alternates off and on durations starting with a delay: wait 1 s,
        // vibrate 1 s, pause 1 s; {0} gives no vibration.
        if (prefs.getBoolean("notifications_new_message_vibrate", false)) {
             vibratePattern = new long[]{1000, 1000, 1000};
        } else {
             vibratePattern = new long[]{0};
        }
        
        Uri sound = Uri.parse("");

        if (prefs.getBoolean("notifications_new_message_sound", true)) {
            // With no ringtone chosen, the system default notification sound is used.
            String ringtone = prefs.getString("notifications_new_message_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
            sound = Uri.parse(ringtone);
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        final boolean keyguardOn = ((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        final boolean screenOn = powerManager.isScreenOn();

        // show the overlay notification when the screen is off or locked
        if (!"unknown".equals(eventid)) {
                    if (!screenOn ||keyguardOn) {
                        if (CustomNotifForOldVersions.isInstanceCreated()) {
                            super.stopService(new Intent(getApplicationContext(), CustomNotifForOldVersions.class));
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            Intent serviceIntent = new Intent(getApplicationContext(), CustomNotifForOldVersions.class);
                            serviceIntent.putExtra("eventid", eventid);
                            serviceIntent.putExtra("message", message);
                            serviceIntent.putExtra("title", title);
                            serviceIntent.putExtra("qid", qid);
                            serviceIntent.putExtra("goto", goTo);
                            serviceIntent.putExtra("time", cTime);
                            
                            startService(serviceIntent);

                        }
                    }
        }

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
           
            Intent intent = new Intent(this.getBaseContext(),
                            WebActivity.class);
                    intent.putExtra("notification_pressed", true);
                    intent.putExtra("qid", qid);
                    intent.putExtra("goto", goTo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, nextNotificationId, intent, 0);
                    Notification.Builder builder =
                            new Notification.Builder(this)
                            .setSmallIcon(R.drawable.comm2)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setStyle(new Notification.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setSound(sound)
                            .setVibrate(vibratePattern);
                    // Android 8.0 and later need a channel to post, so it is created and set on
                    // the builder before build.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        mNotificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.notif_channel),
                                getString(R.string.notif_channel), NotificationManager.IMPORTANCE_DEFAULT));
                        builder.setChannelId(getString(R.string.notif_channel));
                    }

                    builder.setContentIntent(pendingIntent);

                mNotificationManager.notify(nextNotificationId, builder.build());
                ++nextNotificationId;

            // Resets the counter after a post; together with count = 0 below, the final write also
            // stores 1.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", 1);
            editor.apply();

            count = 0;


        }
            // Runs whether or not a notification was posted. After a post, count is 0, so 1 is
            // stored.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", count + 1);
            editor.apply();



    }
}
