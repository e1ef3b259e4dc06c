/*
 * Turns every broadcast it receives into a start of LockScreenActivity; the incoming intent is
 * never read, so which broadcasts arrive is decided only by where the receiver is registered.
 */
package com.tortelix.dayscounter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime by IvanovScreenService for screen-on broadcasts. Each time it opens the lock
 * screen view of the selected event.
 */
public class IvanovScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit intent naming the activity class, built afresh on each broadcast.
        Intent lockScreenIntent = new Intent(context, LockScreenActivity.class);
        // A receiver has no task of its own, so the activity starts in a new one.
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockScreenIntent);
    }
}
