package res;

import com.tortelix.dayscounter.android.R;

/** Strings of the app that the notification and the lock screen use, each the R constant of the same name. */
public final class Strings {
    public static final int day_since = R.string.day_since;
    public static final int day_until = R.string.day_until;
    public static final int days_since = R.string.days_since;
    public static final int days_since_few = R.string.days_since_few;
    public static final int days_until = R.string.days_until;
    public static final int days_until_few = R.string.days_until_few;
    public static final int hours = R.string.hours;
    public static final int minutes = R.string.minutes;
    public static final int no_event_text = R.string.no_event_text;
    public static final int no_event_title = R.string.no_event_title;
    public static final int seconds = R.string.seconds;
    public static final int today = R.string.today;
    public static final int tomorrow = R.string.tomorrow;
    public static final int yesterday = R.string.yesterday;
}
