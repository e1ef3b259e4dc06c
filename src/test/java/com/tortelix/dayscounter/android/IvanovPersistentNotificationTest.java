/*
 * Runs IvanovPersistentNotificationService's work directly and reads notification 178178: its
 * channel, its ongoing flag and both RemoteViews, inflated with apply so their texts can be
 * queried. The event and format come from TestEvents.select. forceUpdatePersistentNotification
 * forces a redraw, while savedDistanceBetweenPN holds the last shown value that an unforced run
 * compares against, and the run posts nothing when they match. The minute alarm receiver is
 * checked to queue the notification job.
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

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IvanovPersistentNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    @Before
    public void freshJobs() throws Exception {
        MainActivityTest.resetJobEnqueuers();
    }

    private Notification run() {
        // Calling onHandleWork directly runs the update synchronously; getNotification returns
        // null when nothing was posted under 178178, which the unforced test relies on.
        Robolectric.buildService(IvanovPersistentNotificationService.class).create().get().onHandleWork(new Intent());
        return shadowOf(manager).getNotification(178178);
    }

    private View show(RemoteViews views) {
        // A null parent inflates a detached view tree with the RemoteViews actions applied.
        return views.apply(context, null);
    }

    @Test
    public void minuteAlarmPostsTheOngoingNotification() {
        new IvanovAlarmReceiver().onReceive(context, new Intent("DoeAlarmScheduler"));
        // The alarm's broadcast queues job 198452; the notification itself comes from the service
        // run below.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(198452));

        long event = now() - 3 * DAY - 5 * 3600 - 7 * 60 - 30;
        select(event, "3");
        prefs().edit().putString("forceUpdatePersistentNotification", "true").putString("widgetImageBase64", TestEvents.image()).commit();

        Notification notification = run();

        // Posted on permanent_love_channel and marked ongoing, so it cannot be swiped away.
        assertEquals("permanent_love_channel", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // contentView is the collapsed layout and bigContentView the expanded one; both carry the
        // same title, timer and date.
        View small = show(notification.contentView);
        View expanded = show(notification.bigContentView);
        assertEquals("Wedding", text(small, R.id.persistent_notification1_event_title));
        assertEquals("3 days since, 5 h, 7 min", text(small, R.id.persistent_notification1_event_days_diff));
        assertEquals(date(event), text(small, R.id.persistent_notification1_event_date));
        assertEquals(View.VISIBLE, small.findViewById(R.id.persistent_notification1_event_image_block).getVisibility());
        assertEquals("Wedding", text(expanded, R.id.persistent_notification2_event_title));
        assertEquals("3 days since, 5 h, 7 min", text(expanded, R.id.persistent_notification2_event_days_diff));
        assertEquals(date(event), text(expanded, R.id.persistent_notification2_event_date));
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.persistent_notification2_event_image).getVisibility());
        // The forced run clears its flag.
        assertFalse(prefs().contains("forceUpdatePersistentNotification"));
    }

    @Test
    public void stopwatchFormatShowsTheSecondsFlipper() {
        // 2 days 3 h 4 min 30 s ahead, in format 4.
        select(now() + 2 * DAY + 3 * 3600 + 4 * 60 + 30, "4");
        View expanded = show(run().bigContentView);
        assertEquals(View.GONE, expanded.findViewById(R.id.persistent_notification2_event_days_diff).getVisibility());
        ViewFlipper flipper = expanded.findViewById(R.id.persistent_notification2_event_timer);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        // With 30 s to go in the minute the displayed child is 29, within a delta of 1 for a clock
        // tick, and the text59 child shows 0 s.
        assertEquals(29, flipper.getDisplayedChild(), 1);
        assertEquals("2 days left, 3 h, 4 min, 0 s", text(expanded, R.id.persistent_notification2_event_timer_text59));
    }

    @Test
    public void dailyFormatRenamesTheDayAfterMidnight() {
        select(noon(1), "1");
        assertEquals("Tomorrow", text(show(run().contentView), R.id.persistent_notification1_event_days_diff));
        // DAY is in seconds, so it is scaled to milliseconds; the day name changes without any
        // force flag.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + DAY * 1000);
        assertEquals("Today", text(show(run().contentView), R.id.persistent_notification1_event_days_diff));
    }

    @Test
    public void unforcedRunWithTheSameValuePostsNothing() {
        select(now() - 10 * DAY - 60, "1");
        // Seeding the saved value with 110, which is what this event would produce, makes the
        // unforced run find no change.
        prefs().edit().putString("savedDistanceBetweenPN", "110").commit();
        assertNull(run());
    }

    @Test
    public void noEventAfterOneWasShownPostsTheNoEventTexts() {
        // No event is selected while a value is on record: the run still posts the placeholder
        // texts and then stores an empty value.
        prefs().edit().putString("savedDistanceBetweenPN", "110").commit();
        View small = show(run().contentView);
        assertEquals("No event selected", text(small, R.id.persistent_notification1_event_title));
        assertEquals("Choose an event in the app", text(small, R.id.persistent_notification1_event_days_diff));
        assertEquals("", prefs().getString("savedDistanceBetweenPN", null));
    }
}
