package res;

import com.tortelix.dayscounter.android.R;

/** View ids of the app that the notification and the lock screen use, each the R constant of the same name. */
public final class Ids {
    public static final int lock_screen_event_date = R.id.lock_screen_event_date;
    public static final int lock_screen_event_days_diff = R.id.lock_screen_event_days_diff;
    public static final int lock_screen_event_icon = R.id.lock_screen_event_icon;
    public static final int lock_screen_event_image = R.id.lock_screen_event_image;
    public static final int lock_screen_event_timer = R.id.lock_screen_event_timer;
    public static final int lock_screen_event_title = R.id.lock_screen_event_title;
    public static final int lock_screen_layout = R.id.lock_screen_layout;
    public static final int persistent_notification1_event_date = R.id.persistent_notification1_event_date;
    public static final int persistent_notification1_event_days_diff = R.id.persistent_notification1_event_days_diff;
    public static final int persistent_notification1_event_icon = R.id.persistent_notification1_event_icon;
    public static final int persistent_notification1_event_image = R.id.persistent_notification1_event_image;
    public static final int persistent_notification1_event_image_block = R.id.persistent_notification1_event_image_block;
    public static final int persistent_notification1_event_timer = R.id.persistent_notification1_event_timer;
    public static final int persistent_notification1_event_title = R.id.persistent_notification1_event_title;
    public static final int persistent_notification2_event_date = R.id.persistent_notification2_event_date;
    public static final int persistent_notification2_event_days_diff = R.id.persistent_notification2_event_days_diff;
    public static final int persistent_notification2_event_icon = R.id.persistent_notification2_event_icon;
    public static final int persistent_notification2_event_image = R.id.persistent_notification2_event_image;
    public static final int persistent_notification2_event_timer = R.id.persistent_notification2_event_timer;
    public static final int persistent_notification2_event_title = R.id.persistent_notification2_event_title;
}
