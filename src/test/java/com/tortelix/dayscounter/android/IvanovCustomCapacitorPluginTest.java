/*
 * Launches MainActivity and calls its Capacitor plugin methods through
 * MainActivityTest.callPlugin, checking each JSON answer along with its side effects: queued jobs,
 * the repeating alarm and its PendingIntent, notification 178178, a memory estimate from the
 * display size and the ad consent result. Consent is driven by ConsentInformation.simulate, which
 * start resets and which tests needing another path call again.
 */
package com.tortelix.dayscounter.android;

import static com.tortelix.dayscounter.android.MainActivityTest.callPlugin;
import static com.tortelix.dayscounter.android.MainActivityTest.launch;
import static com.tortelix.dayscounter.android.TestEvents.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDisplay;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IvanovCustomCapacitorPluginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Set before launch so each test starts from the same simulated consent state.
        ConsentInformation.simulate(false, false, null, null);
        activity = launch().get();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void updateWithPermanentNotificationQueuesTheWorkAndSetsOneMinuteAlarm() throws Exception {
        prefs().edit().putString("permanentNotification", "true").commit();

        // With the notification on, one call queues jobs 198451, 198452 and 198453, flags the
        // notification for a forced redraw and schedules one alarm.
        assertTrue(callPlugin(activity, "updateIvanovAppWidget").getBoolean("updated"));

        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(198451));
        assertNotNull(jobs.getPendingJob(198452));
        assertNotNull(jobs.getPendingJob(198453));
        assertEquals("true", prefs().getString("forceUpdatePersistentNotification", ""));
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(60000L, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("DoeAlarmScheduler", fired.getAction());
        assertEquals(IvanovAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm is a broadcast to IvanovAlarmReceiver with action DoeAlarmScheduler and
        // request code 1380; IvanovPersistentNotificationTest shows that receiver queuing job
        // 198452.
        assertEquals(1380, shadowOf(alarm.operation).getRequestCode());

        callPlugin(activity, "updateIvanovAppWidget");
        // A second call leaves one alarm, so repeated updates do not stack alarms.
        assertEquals(1, alarms().size());
    }

    @Test
    public void updateWithoutPermanentNotificationRemovesAlarmAndNotification() throws Exception {
        prefs().edit().putString("permanentNotification", "true").commit();
        callPlugin(activity, "updateIvanovAppWidget");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // 178178 is the id the notification service posts under, so its removal can be checked.
        manager.notify(178178, new Notification());

        prefs().edit().putString("permanentNotification", "false").commit();
        assertTrue(callPlugin(activity, "updateIvanovAppWidget").getBoolean("updated"));

        assertTrue(alarms().isEmpty());
        Intent alarmIntent = new Intent(context, IvanovAlarmReceiver.class).setAction("DoeAlarmScheduler");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this shows the
        // PendingIntent itself was cancelled, not only the alarm.
        assertNull(PendingIntent.getBroadcast(context, 1380, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void freeMemoryForImageIsSixBytesPerPixelOfTheRealDisplay() throws Exception {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(2400);

        // Only the real display size counts: 1080 by 2400 pixels at 6 bytes each is 15552000.
        assertEquals(1080 * 2400 * 6, callPlugin(activity, "getFreeMemoryForImage").getInt("maxWidgetBitmapMemory"));
    }

    private void assertConsent(boolean granted, boolean gdprZone) throws Exception {
        JSONObject answer = callPlugin(activity, "showAdmobConsent");
        assertEquals(granted, answer.getBoolean("granted"));
        assertEquals(gdprZone, answer.getBoolean("gdprZone"));
    }

    @Test
    public void consentOutsideTheConsentZoneIsNotGranted() throws Exception {
        // Under the defaults set in start both flags are false.
        assertConsent(false, false);
    }

    @Test
    public void consentRequiredShowsTheFormAndGrantsWhenThePersonConsents() throws Exception {
        ConsentInformation.simulate(true, true, null, null);
        // Consent required and obtainable: both flags come back true.
        assertConsent(true, true);
        // Asked again, the form loads but is not shown: the obtained status answers.
        assertConsent(true, true);
    }

    @Test
    public void consentErrorsAreNotGranted() throws Exception {
        // An error in the third simulate argument also gives gdprZone false.
        ConsentInformation.simulate(true, true, new FormError(2, "network"), null);
        assertConsent(false, false);
        // An error in the fourth leaves gdprZone true while consent is still not granted.
        ConsentInformation.simulate(true, true, null, new FormError(1, "form"));
        assertConsent(false, true);
    }
}
