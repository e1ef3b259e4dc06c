/*
 * Robolectric tests that start MainActivity as the launcher would, then check that Capacitor's
 * bridge, the DoeCustom plugin, the AppMetrica stub and a scheduled job are all in place. launch
 * first resets process-wide state: the JobIntentService enqueuer map and the current WebView
 * package. It does this before building the activity, because setup reads that state. callPlugin
 * drives one plugin method through the bridge's JavaScript interface and reads the reply back from
 * the last script the WebView evaluated, so it needs an activity that launch has already set up.
 */
package com.tortelix.dayscounter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.getcapacitor.MessageHandler;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JobIntentService keeps one enqueuer a service for the process, holding the JobScheduler of
     * the application it first saw; each Robolectric test has a new application, so it starts
     * with none.
     */
    static void resetJobEnqueuers() throws Exception {
        // The field is static, so get(null) reads the process-wide map; if androidx renames the
        // field, getDeclaredField throws NoSuchFieldException and every launch fails.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Starts MainActivity as the launcher does, with a WebView package installed for Capacitor. */
    static ActivityController<MainActivity> launch() throws Exception {
        // Cleared before setup so that the activity's enqueue binds to this test's JobScheduler,
        // which is where the test later looks for the pending job.
        resetJobEnqueuers();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // Set before setup, since the bridge is created during setup.
        ShadowWebView.setCurrentWebViewPackage(webView);
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's setup runs create, start, postCreate, resume and visible in order, so the
        // bridge and its plugins exist once this returns.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Shared by the whole class and never reset, so each message gets a fresh callbackId; the
     * reply is checked against it to pair request and answer.
     */
    private static int calls;

    /**
     * Calls a DoeCustom method as the web front end does, through the bridge's JavaScript
     * interface, and returns the data of the answer that the bridge evaluates in the WebView.
     */
    static JSONObject callPlugin(MainActivity activity, String method) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The pre-increment happens before the string is built, so the first call sends callbackId
        // "1", and the reply must carry the same value.
        bridge.postMessage("{\"callbackId\":\"" + ++calls + "\",\"pluginId\":\"DoeCustom\",\"methodName\":\"" + method + "\",\"options\":{}}");
        // The plugin call runs on the looper of the thread named CapacitorPlugins, and idling it
        // runs the method; idling the main looper afterwards delivers the answer script to the
        // WebView.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CapacitorPlugins")) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The evaluated script wraps the answer JSON in one function call; cutting from the first
        // '(' to the last ')' turns f({"callbackId":"1",...}) into {"callbackId":"1",...}.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        // The id is compared as a string because it was sent as the string "1", not the number 1.
        assertEquals("" + calls, answer.getString("callbackId"));
        assertEquals(true, answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    @Test
    public void startRegistersThePluginAndQueuesTheScreenService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written before launch so that the activity sees it when it starts.
        TestEvents.prefs().edit().putString("lockscreenActivity", "true").commit();

        MainActivity activity = launch().get();

        assertNotNull(activity.getBridge().getWebView());
        assertNotNull(activity.getBridge().getPlugin("DoeCustom"));
        assertEquals("YOUR_APPMETRICA_API_KEY", YandexMetrica.activatedConfig.apiKey);
        assertEquals(activity.getApplication(), YandexMetrica.trackedApplication);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // This job id must match the one the activity's enqueue uses, or getPendingJob gives null.
        assertNotNull(jobs.getPendingJob(198453));
    }
}
