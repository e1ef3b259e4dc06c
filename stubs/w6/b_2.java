package w6;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent form (Google's User Messaging Platform). Showing it sets
 * the status from what the person answers (3 obtained when they consent) and reports the
 * dismissal.
 */
public class b_2 {
    private final c_2 information;

    b_2(c_2 information) {
        this.information = information;
    }

    public void a(Activity activity, e_2.Listener onDismissed) {
        if (information.personConsents) {
            information.status = 3;
        }
        onDismissed.a(null);
    }
}
