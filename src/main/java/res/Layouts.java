package res;

import com.tortelix.dayscounter.android.R;

/** Layouts of the app that the notification and the lock screen use, each the R constant of the same name. */
public final class Layouts {
    public static final int lock_screen = R.layout.lock_screen;
    public static final int persistent_notification1 = R.layout.persistent_notification1;
    public static final int persistent_notification2 = R.layout.persistent_notification2;
}
