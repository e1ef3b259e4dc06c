/*
 * Places a home screen widget before each test, stores an event and display options in shared
 * preferences through TestEvents, runs IvanovAppWidgetService's work directly and reads the views
 * the widget would show. Full updates land in Robolectric's widget host, and partial ones are
 * caught by PartialUpdates and replayed onto that tree. forceUpdateWidget forces a redraw and
 * savedDistanceBetween keeps the last shown value for unforced runs to compare against. The last
 * test drives IvanovAppWidgetProvider's minute alarm through update and disable broadcasts.
 */
package com.tortelix.dayscounter.android;

import static com.tortelix.dayscounter.android.TestEvents.DAY;
import static com.tortelix.dayscounter.android.TestEvents.date;
import static com.tortelix.dayscounter.android.TestEvents.noon;
import static com.tortelix.dayscounter.android.TestEvents.now;
import static com.tortelix.dayscounter.android.TestEvents.prefs;
import static com.tortelix.dayscounter.android.TestEvents.select;
import static com.tortelix.dayscounter.android.TestEvents.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

/**
 * Installs PartialUpdates in place of Robolectric's AppWidgetManager shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IvanovAppWidgetTest.PartialUpdates.class)
public class IvanovAppWidgetTest {
    /** Robolectric's widget host keeps no partial updates: this one keeps the last. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        /**
         * Static so the shadow instance and the tests share it; placeWidget clears it so one
         * test's views are never replayed in another.
         */
        static RemoteViews last;

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // Only the last views are kept: if a run sends several partial updates, render replays
            // just the final one.
            last = views;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private int widgetId;

    @Before
    public void placeWidget() throws Exception {
        // Runs before createWidget, whose placement the first test expects to leave job 198451
        // pending.
        MainActivityTest.resetJobEnqueuers();
        PartialUpdates.last = null;
        // Placing the widget runs the provider, which the first test sees as forceUpdateWidget set
        // to true.
        widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(IvanovAppWidgetProvider.class, R.layout.app_widget_layout);
    }

    private View render() {
        // Calling onHandleWork on a created service runs the update synchronously on the test
        // thread instead of through JobScheduler.
        Robolectric.buildService(IvanovAppWidgetService.class).create().get().onHandleWork(new Intent());
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // A partial update carries only the views it changes, so it is replayed on the tree from
        // the last full update; when last is null that tree is returned unchanged.
        if (PartialUpdates.last != null) PartialUpdates.last.reapply(context, widget);
        return widget;
    }

    private String forcedDayText(long eventUnix, String format) {
        select(eventUnix, format);
        // commit writes synchronously, so the service run right after sees the flag and redraws
        // whatever value is stored.
        prefs().edit().putString("forceUpdateWidget", "true").commit();
        return text(render(), R.id.app_widget_event_timer);
    }

    @Test
    public void placedWidgetShowsTheSelectedEvent() {
        assertEquals("true", prefs().getString("forceUpdateWidget", ""));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(198451));
        // 3 days 5 h 7 min 30 s in the past; format 3 drops the seconds, giving the timer text
        // checked below.
        long event = now() - 3 * DAY - 5 * 3600 - 7 * 60 - 30;
        select(event, "3");
        prefs().edit().putString("widgetBackgroundAHEX", "#FF112233").putString("widgetRenderIcon", "false")
            .putString("widgetImageBase64", TestEvents.image()).commit();

        View widget = render();

        assertEquals("Wedding", text(widget, R.id.app_widget_event_title));
        assertEquals("3 days since, 5 h, 7 min", text(widget, R.id.app_widget_event_timer));
        assertEquals(date(event), text(widget, R.id.app_widget_event_date));
        // #FF112233 parses as ARGB, so the background is the same opaque int 0xFF112233.
        assertEquals(0xFF112233, ((ColorDrawable) widget.getBackground()).getColor());
        // widgetRenderIcon false hides the icon while the base64 image is shown.
        assertEquals(View.GONE, widget.findViewById(R.id.app_widget_event_icon).getVisibility());
        ImageView image = widget.findViewById(R.id.app_widget_event_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // A forced run removes the flag, so the next run is unforced unless something sets it
        // again.
        assertFalse(prefs().contains("forceUpdateWidget"));
    }

    @Test
    public void unparseableBackgroundIsOpaqueBlack() {
        select(now() - 10 * DAY, "1");
        prefs().edit().putString("widgetBackgroundAHEX", "not a colour").commit();
        // An unparseable colour falls back to 0xFF000000, opaque black, instead of failing the
        // update.
        assertEquals(0xFF000000, ((ColorDrawable) render().getBackground()).getColor());
    }

    @Test
    public void unforcedRunUpdatesOnlyWhenTheShownValueChanged() {
        select(now() - 10 * DAY - 60, "1");
        render();
        // For an event 10 days and a minute past with format 1 the stored value is 110; at 12 days
        // it becomes 112 below.
        assertEquals("110", prefs().getString("savedDistanceBetween", ""));

        render();
        // last is still null after both runs, so neither unforced run here reached
        // partiallyUpdateAppWidget.
        assertNull(PartialUpdates.last);

        // The shown value changes from 110 to 112, so this unforced run redraws and stores the new
        // value.
        select(now() - 12 * DAY - 60, "1");
        View widget = render();
        assertEquals("112", prefs().getString("savedDistanceBetween", ""));
        assertEquals("12 days since", text(widget, R.id.app_widget_event_timer));
    }

    @Test
    public void stopwatchFormatShowsTheFlipperAndHoursFormatAddsHours() {
        long event = now() - 3 * DAY - 5 * 3600 - 7 * 60 - 30;
        select(event, "4");
        prefs().edit().putString("forceUpdateWidget", "true").commit();
        View widget = render();
        // Format 4 hides the plain timer text and shows the flipper instead.
        assertEquals(View.GONE, widget.findViewById(R.id.app_widget_event_timer).getVisibility());
        ViewFlipper flipper = widget.findViewById(R.id.app_widget_event_timer_animated);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        // The displayed child follows the seconds: 30 s past the minute gives child 30, with a
        // delta of 1 in case the clock ticks.
        assertEquals(30, flipper.getDisplayedChild(), 1);
        assertEquals("3 days since, 5 h, 7 min, 30 s", text(widget, R.id.app_widget_event_timer_text30));

        // Format 2 keeps days and hours only.
        assertEquals("3 days since, 5 h", forcedDayText(event, "2"));
    }

    @Test
    public void todayYesterdayAndTomorrowAreNamed() {
        // Format 1 names the day when the event falls today, the day before or the day after.
        assertEquals("Today", forcedDayText(noon(0), "1"));
        assertEquals("Yesterday", forcedDayText(noon(-1), "1"));
        assertEquals("Tomorrow", forcedDayText(noon(1), "1"));
    }

    @Test
    public void dailyFormatRenamesTheDayAfterMidnight() {
        assertEquals("Tomorrow", forcedDayText(noon(1), "1"));
        // DAY counts seconds, so it is scaled to milliseconds; the run below is unforced, yet the
        // day name still changes from Tomorrow to Today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + DAY * 1000);
        assertEquals("Today", text(render(), R.id.app_widget_event_timer));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianDaysTakeThreePluralForms() {
        // Russian chooses the noun form by the count: 21 takes the singular, 3 the few form and 12
        // the many form, as 11 to 14 do whatever their last digit.
        assertEquals("21 день прошёл", forcedDayText(now() - 21 * DAY - 60, "1"));
        assertEquals("3 дня осталось", forcedDayText(now() + 3 * DAY + 60, "1"));
        assertEquals("12 дней прошло", forcedDayText(now() - 12 * DAY - 60, "1"));
    }

    @Test
    public void noSelectedEventShowsTheNotSelectedTexts() {
        // A forced run first shows an event, so removing the selection afterwards checks the
        // change back to the placeholder.
        forcedDayText(now() - 10 * DAY, "1");
        prefs().edit().remove("widgetSelectedEventDateUnix").commit();

        View widget = render();

        assertEquals("No event selected", text(widget, R.id.app_widget_event_title));
        assertEquals("Choose an event for the widget in the app", text(widget, R.id.app_widget_event_timer));
        assertEquals(View.GONE, widget.findViewById(R.id.app_widget_event_icon).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.app_widget_event_image).getVisibility());
        // The saved value is left empty rather than removed.
        assertEquals("", prefs().getString("savedDistanceBetween", null));
    }

    @Test
    public void updateSetsTheMinuteAlarmAndDisablingCancelsIt() throws Exception {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Disabling before any alarm exists leaves nothing scheduled and does not throw.
        new IvanovAppWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        new IvanovAppWidgetProvider().onReceive(context, update);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The first trigger lands on a whole minute within the next 60 s and then repeats every
        // 60000 ms; at 12:00:25 the first would be 12:01:00.
        assertEquals(0, alarm.getTriggerAtMs() % 60000);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 1000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        assertEquals(60000, alarm.getIntervalMs());
        assertFalse(shadowOf(alarm.operation).isCanceled());
        assertEquals(IvanovAppWidgetProvider.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        new IvanovAppWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Placed again in the same process, then disabled after a restart that emptied the field.
        new IvanovAppWidgetProvider().onReceive(context, update);
        // Confirms a live alarm exists before the field is cleared.
        assertFalse(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isCanceled());
        Field alarmIntent = IvanovAppWidgetProvider.class.getDeclaredField("alarmIntent");
        alarmIntent.setAccessible(true);
        // Setting it with a null target works only for a static field; with it emptied, disabling
        // still leaves no alarm scheduled, so cancelling does not rely on the field.
        alarmIntent.set(null, null);
        new IvanovAppWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
