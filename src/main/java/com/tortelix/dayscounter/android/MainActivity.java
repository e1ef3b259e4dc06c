/*
 * Main Capacitor activity. Before the bridge starts, it activates AppMetrica analytics with
 * activity auto-tracking, registers the app's custom plugin, and queues the screen-receiver
 * service when the "lockscreenActivity" preference is "true".
 */
package com.tortelix.dayscounter.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(context, config);
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

        // Capacitor plugins must be registered before super.onCreate builds the bridge.
        this.registerPlugin(IvanovCustomCapacitorPlugin.class);
        SharedPreferences prefs = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        String useLockscreen = prefs.getString("lockscreenActivity", "");

        // Only the enabled case is handled here; with the flag off, IvanovScreenService removes
        // the receiver the next time it runs.
        if(useLockscreen.equals("true")) {
            Intent updateBroadcastServiceIntent = new Intent(context, IvanovScreenService.class);
            IvanovScreenService.startScreenService(context, updateBroadcastServiceIntent);
        }

        super.onCreate(savedInstanceState);
    }
}
