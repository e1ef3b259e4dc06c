/*
 * Covers the lock screen path: IvanovScreenService registers or removes an IvanovScreenReceiver
 * for screen-on according to the lockscreenActivity preference, the receiver starts
 * LockScreenActivity, and the activity shows the selected event over the keyguard. The service
 * runs by calling onHandleWork directly. Each activity is built with Robolectric and read through
 * its views, with event and format stored through TestEvents.select.
 */
package com.tortelix.dayscounter.android;

import static com.tortelix.dayscounter.android.TestEvents.DAY;
import static com.tortelix.dayscounter.android.TestEvents.date;
import static com.tortelix.dayscounter.android.TestEvents.now;
import static com.tortelix.dayscounter.android.TestEvents.prefs;
import static com.tortelix.dayscounter.android.TestEvents.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void runScreenService(String lockscreenActivity) {
        prefs().edit().putString("lockscreenActivity", lockscreenActivity).commit();
        // Runs the service synchronously after committing the preference it reads.
        Robolectric.buildService(IvanovScreenService.class).create().get().onHandleWork(new Intent());
    }

    private long screenReceivers() {
        // Counts only IvanovScreenReceiver registrations that listen for ACTION_SCREEN_ON, so a
        // duplicate registration would raise the count.
        return shadowOf(app).getRegisteredReceivers().stream()
            .filter(r -> r.broadcastReceiver instanceof IvanovScreenReceiver && r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)).count();
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnOpensTheLockScreenWhileEnabled() {
        runScreenService("true");
        runScreenService("true");
        // Two enabled runs still leave one receiver, so repeating the service does not register
        // again.
        assertEquals(1, screenReceivers());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Registered receivers get the broadcast on the main looper; idling it runs onReceive
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        runScreenService("false");
        // Disabling unregisters the receiver and clears the static screenReceiver field to null.
        assertEquals(0, screenReceivers());
        assertNull(IvanovScreenService.screenReceiver);
    }

    @Test
    public void lockScreenShowsTheEventOverTheKeyguard() {
        long event = now() - 3 * DAY - 5 * 3600 - 7 * 60 - 30;
        select(event, "3");
        // widgetDarkMode true gives black text, and lockscreenBigImageBase64V1 fills the layout
        // background.
        prefs().edit().putString("widgetDarkMode", "true").putString("widgetImageBase64", TestEvents.image())
            .putString("lockscreenBigImageBase64V1", TestEvents.image()).commit();

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        // FLAG_SHOW_WHEN_LOCKED lets the window show above the keyguard.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("Wedding", text(activity, R.id.lock_screen_event_title));
        assertEquals("3 days since, 5 h, 7 min", text(activity, R.id.lock_screen_event_days_diff));
        assertEquals(date(event), text(activity, R.id.lock_screen_event_date));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.lock_screen_event_title)).getCurrentTextColor());
        ImageView image = activity.findViewById(R.id.lock_screen_event_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The event image is set as the ImageView's background rather than its drawable.
        assertTrue(image.getBackground() instanceof BitmapDrawable);
        assertTrue(activity.findViewById(R.id.lock_screen_layout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void lockScreenFormatsTheDayText() {
        long event = now() + 2 * DAY + 3 * 3600 + 4 * 60 + 30;
        select(event, "4");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Format 4 hides the plain day text in favour of the seconds flipper, as on the widget and
        // notification.
        assertEquals(View.GONE, activity.findViewById(R.id.lock_screen_event_days_diff).getVisibility());
        ViewFlipper flipper = activity.findViewById(R.id.lock_screen_event_timer);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals("2 days left, 3 h, 4 min, 0 s", text(activity, R.id.lock_screen_event_timer_text59));
        // widgetDarkMode is not set here, and the text is white.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.lock_screen_event_timer_text59)).getCurrentTextColor());

        // Each format is checked on a newly built activity, set up after the format is stored.
        select(event, "2");
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("2 days left, 3 h", text(activity, R.id.lock_screen_event_days_diff));
        select(event, "1");
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Format 1 keeps whole days only, with no hours.
        assertEquals("2 days left", text(activity, R.id.lock_screen_event_days_diff));
    }

    @Test
    public void lockScreenWithoutEventShowsThePlaceholder() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("No event selected", text(activity, R.id.lock_screen_event_title));
        assertEquals("Choose an event in the app", text(activity, R.id.lock_screen_event_days_diff));
        // Without an event the icon is hidden as well as the placeholder texts being shown.
        assertEquals(View.GONE, activity.findViewById(R.id.lock_screen_event_icon).getVisibility());
    }
}
