package res;

import com.tortelix.dayscounter.android.R;

/** Drawables of the app that the notification and the lock screen use, each the R constant of the same name. */
public final class Drawables {
    public static final int ic_notification = R.drawable.ic_notification;
}
