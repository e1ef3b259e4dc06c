/*
 * Fired by the repeating alarm the plugin schedules with the DoeAlarmScheduler action; it enqueues
 * a persistent notification refresh with a new explicit intent and does not read the received
 * intent.
 */
package com.tortelix.dayscounter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IvanovAlarmReceiver extends BroadcastReceiver {
    public IvanovAlarmReceiver() {}

    @Override public void onReceive(Context context, Intent intent) {
        IvanovPersistentNotificationService.enqueuePersistentUpdate(context, new Intent(context, IvanovPersistentNotificationService.class));
    }
}
