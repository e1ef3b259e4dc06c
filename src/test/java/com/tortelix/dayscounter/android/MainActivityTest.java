package com.tortelix.dayscounter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, with a WebView package installed for Capacitor. */
    static ActivityController<MainActivity> launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void startRegistersThePluginAndQueuesTheScreenService() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().putString("lockscreenActivity", "true").commit();

        MainActivity activity = launch().get();

        assertNotNull(activity.getBridge().getWebView());
        assertNotNull(activity.getBridge().getPlugin("DoeCustom"));
        assertEquals("YOUR_APPMETRICA_API_KEY", YandexMetrica.activatedConfig.apiKey);
        assertEquals(activity.getApplication(), YandexMetrica.trackedApplication);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(198453));
    }
}
