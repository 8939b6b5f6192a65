/*
 * Passes every received intent straight to GcmIntentService.enqueueWork, so the receiver itself
 * does no work and holds no state.
 */
package com.alnolia.GERMANOS;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's RECEIVE broadcast and hands the intent to GcmIntentService as work.
 */
public class BroadcastMessage extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GcmIntentService.enqueueWork(context, intent);
    }
}
