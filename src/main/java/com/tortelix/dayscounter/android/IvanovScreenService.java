/*
 * Adds or removes a receiver for screen-on broadcasts, following the "lockscreenActivity"
 * preference, each time work is queued for this service.
 */
package com.tortelix.dayscounter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class IvanovScreenService extends JobIntentService {

    /**
     * Static so the receiver outlives one work item and the same instance can be unregistered
     * later; null means none is registered.
     */
    public static BroadcastReceiver screenReceiver = null;

    static void startScreenService(Context context, Intent work) {
        enqueueWork(context, IvanovScreenService.class, 198453, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent work) {
        SharedPreferences prefs = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        String useLockscreen = prefs.getString("lockscreenActivity", "");

        if(useLockscreen.equals("true")) {
            if (screenReceiver == null) {
                screenReceiver = new IvanovScreenReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                // Registered on the application context so it stays active after this work ends.
                getApplicationContext().registerReceiver(screenReceiver, filter);
            }
        }else{
            try {
                if (screenReceiver != null) {
                    getApplicationContext().unregisterReceiver(screenReceiver);
                }
            }catch(Exception ignored){
            }finally {
                // Cleared even if unregistering throws, so turning the feature on again registers
                // a new receiver.
                screenReceiver = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
