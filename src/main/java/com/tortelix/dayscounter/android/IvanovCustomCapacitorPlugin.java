/*
 * Capacitor plugin that the web layer calls to refresh the widget, toggle a persistent
 * notification backed by a repeating alarm, start the screen service, read a bitmap size limit and
 * run the Google ads consent flow. updateIvanovAppWidget is the hub: it queues a widget redraw,
 * shows or hides the notification from the permanentNotification preference and starts the screen
 * service. The consent flow keeps the consent information and form in fields between its
 * asynchronous callbacks, so showAdmobConsent must set them before loadForm reads them.
 */
package com.tortelix.dayscounter.android;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Capacitor exposes the methods annotated with PluginMethod to the web side under the name
 * DoeCustom.
 */
@CapacitorPlugin(name = "DoeCustom")
public class IvanovCustomCapacitorPlugin extends Plugin {
    private ConsentForm loadedConsentForm;
    /**
     * Set by showAdmobConsent before loadForm reads it; each new consent call replaces it.
     */
    private ConsentInformation loadedConsentInformation;

    /**
     * The form is shown only when consent is required. After it closes, or at once when it is not
     * shown, the call resolves with granted meaning consent was obtained.
     */
    private void loadForm(PluginCall call) {
        UserMessagingPlatform.loadConsentForm(getContext(), form -> {
            loadedConsentForm = form;
            if (loadedConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                loadedConsentForm.show(getActivity(), (FormError formError) -> {
                    boolean gdprZone = true;
                    // Read again after the form closes, so it reflects what was chosen in the
                    // form; gdprZone is true on every path that involves the form.
                    boolean granted = loadedConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
                    returnGrantedResult(call, granted, gdprZone);
                });
            } else {
                returnGrantedResult(call, loadedConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED, true);
            }
        }, (FormError loadError) -> {
            // A form load failure resolves as not granted but still inside the consent zone.
            boolean granted = false;
            boolean gdprZone = true;
            returnGrantedResult(call, granted, gdprZone);
        });
    }

    /**
     * Every branch of the consent flow ends here, resolving the call with both flags.
     */
    private void returnGrantedResult(PluginCall call, boolean granted, boolean gdprZone) {
        JSObject ret = new JSObject();
        ret.put("granted", granted);
        ret.put("gdprZone", gdprZone);
        call.resolve(ret);
    }

    private void showLockscreenActivity() {
        // The application context is used for the screen service and the notification work, so
        // neither is tied to the plugin's activity.
        Context ctx = getContext().getApplicationContext();
        IvanovScreenService.startScreenService(ctx, new Intent(ctx, IvanovScreenService.class));
    }

    private void showPermanentNotification(boolean show) {
        Context ctx = getContext().getApplicationContext();
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Any shown notification with id 178178 is cancelled first, whether the notification is
        // being shown or hidden.
        StatusBarNotification[] statusBarNotifications = manager.getActiveNotifications();
        for (StatusBarNotification sbn : statusBarNotifications) {
            if (sbn.getId() == 178178) {
                manager.cancel(178178);
            }
        }

        // FLAG_NO_CREATE only probes for an existing alarm intent; FLAG_MUTABLE is added from
        // Android 12, where each pending intent must state its mutability.
        int flags = PendingIntent.FLAG_NO_CREATE;
        int deleteFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            deleteFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
        }

        Intent alarmIntent = new Intent(ctx, IvanovAlarmReceiver.class);
        alarmIntent.setAction("DoeAlarmScheduler");
        // The probe matches on request code 1380, the receiver class and the DoeAlarmScheduler
        // action, so the same intent must be rebuilt here to find the alarm.
        boolean alarmExists = PendingIntent.getBroadcast(ctx, 1380, alarmIntent, flags) != null;

        if (show) {
            SharedPreferences prefs = ctx.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("forceUpdatePersistentNotification", "true");
            editor.apply();

            IvanovPersistentNotificationService.enqueuePersistentUpdate(ctx, new Intent(ctx, IvanovPersistentNotificationService.class));

            // The alarm is created only when none exists, so repeated calls don't restart its
            // schedule.
            if (!alarmExists) {
                PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 1380, alarmIntent, deleteFlags);
                AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME starts now on the boot clock and does not wake the device;
                // fifteen minutes divided by 15 repeats every 60000 ms.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15L, pIntent);
            }
        } else if (alarmExists) {
            // AlarmManager.cancel matches alarms by an equal intent, so this new pending intent
            // still removes the repeating alarm; cancelling it as well leaves nothing for the next
            // NO_CREATE probe to find.
            PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 1380, alarmIntent, deleteFlags);
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
            pIntent.cancel();
        }
    }

    @PluginMethod
    public void getFreeMemoryForImage(PluginCall call) {
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full display in pixels, system bars included.
            display.getRealSize(size);

            // RemoteViews bitmap limit: screen width * height * 4 bytes * 1.5
            int maxWidgetBitmapMemory = size.x * 6 * size.y;
            // Example: a 1080 x 2340 screen gives 1080 * 6 * 2340 = 15163200 bytes.
            JSObject ret = new JSObject();
            ret.put("maxWidgetBitmapMemory", maxWidgetBitmapMemory);
            call.resolve(ret);
        } catch (Exception ignored) {}
    }

    @PluginMethod
    public void showAdmobConsent(PluginCall call) {
        // Consent is requested without the under-age tag, against the current activity.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build();

        // Kept in the field so the asynchronous callbacks and loadForm work on the same instance.
        loadedConsentInformation = UserMessagingPlatform.getConsentInformation(getContext());
        loadedConsentInformation.requestConsentInfoUpdate(getActivity(), params, () -> {
            // When no form is available, the call resolves as not granted and outside the consent zone.
            if (loadedConsentInformation.isConsentFormAvailable()) {
                loadForm(call);
            } else {
                returnGrantedResult(call, false, false);
            }
        }, (FormError requestConsentError) -> returnGrantedResult(call, false, false));
    }

    @PluginMethod
    public void updateIvanovAppWidget(PluginCall call) {
        Intent intent = new Intent(getContext(), IvanovAppWidgetService.class);
        // The redraw is only queued, and the call resolves without waiting for it.
        IvanovAppWidgetService.startWidgetUpdate(getContext(), intent);

        SharedPreferences prefs = getContext().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        // Only the exact string "true" shows the notification; a missing key hides it and cancels
        // its alarm.
        showPermanentNotification(prefs.getString("permanentNotification", "").equals("true"));
        showLockscreenActivity();

        JSObject ret = new JSObject();
        ret.put("updated", true);
        call.resolve(ret);
    }
}
