/*
 * Stand-in for the GCM client library (play-services-gcm), which no registry serves here. It holds
 * only what GcmIntentService calls: the instance, the message types and getMessageType.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The type that a received GCM intent carries in its message_type extra; a plain message has none. */
    public String getMessageType(Intent intent) {
        // This stub never checks the intent's action, unlike the library, which returns null for
        // any action other than RECEIVE.
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
