package com.tortelix.dayscounter.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

// Receives widget refresh events and schedules the next minute-level alignment.
public class IvanovAppWidgetProvider extends AppWidgetProvider {
    /**
     * Static, so it is shared by all provider instances in this process. If the process dies it is
     * null again: onUpdate rebuilds it and onDisabled looks it up.
     */
    private static PendingIntent alarmIntent;
    private static int lastWidgetCount;

    private static void refreshWidgets(Context context, boolean forceFullUpdate) {
        if (context == null) return;

        ComponentName widgetComponent = new ComponentName(context, IvanovAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int widgetCount = appWidgetManager.getAppWidgetIds(widgetComponent).length;

        // A newly placed widget raises the count, so it gets a full restyle instead of a partial
        // update.
        if (widgetCount > lastWidgetCount) forceFullUpdate = true;

        lastWidgetCount = widgetCount;
        if (forceFullUpdate) {
            // IvanovAppWidgetService clears this flag only after a full update succeeds.
            SharedPreferences.Editor editor = context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit();
            editor.putString("forceUpdateWidget", "true");
            editor.apply();
        }

        IvanovAppWidgetService.startWidgetUpdate(context, new Intent(context, IvanovAppWidgetService.class));
    }

    @Override
    public void onDisabled(Context context) {
        lastWidgetCount = 0;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (IvanovAppWidgetProvider.alarmIntent == null) {
            // After a process restart the alarm set before still repeats, so its intent is found
            // again by the same request code, intent and mutability.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_NO_CREATE;
            IvanovAppWidgetProvider.alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, IvanovAppWidgetProvider.class), flags);
        }
        if (IvanovAppWidgetProvider.alarmIntent != null) {
            am.cancel(IvanovAppWidgetProvider.alarmIntent);
            IvanovAppWidgetProvider.alarmIntent.cancel();
            // A cancelled intent can't be sent again, so the next onUpdate makes a new one.
            IvanovAppWidgetProvider.alarmIntent = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Starting at 1 keeps the first refresh from treating the new widget as added again. The
        // full update is forced explicitly instead.
        lastWidgetCount = 1;
        refreshWidgets(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the update, enable and other widget callbacks first. After that, every
        // broadcast, including the minute alarm, refreshes the widgets.
        super.onReceive(context, intent);
        refreshWidgets(context, false);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        refreshWidgets(context, true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (IvanovAppWidgetProvider.alarmIntent == null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;

            // FLAG_CANCEL_CURRENT replaces any earlier broadcast intent with request code 0. From
            // S onward a mutability flag is required.
            IvanovAppWidgetProvider.alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, IvanovAppWidgetProvider.class), flags);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long timeElapsed = System.currentTimeMillis();
        // This rounds up to the next whole minute. For example, 125000 ms becomes (2 + 1) * 60000
        // = 180000 ms.
        timeElapsed = ((long) Math.floor(timeElapsed / 60000.0) + 1L) * 60L * 1000L;
        // INTERVAL_FIFTEEN_MINUTES / 15 is one minute, so refreshes land on minute boundaries. RTC
        // does not wake a sleeping device.
        am.setRepeating(AlarmManager.RTC, timeElapsed, AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15L, IvanovAppWidgetProvider.alarmIntent);
        refreshWidgets(context, false);
    }
}
