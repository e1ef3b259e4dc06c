package w6;

import android.content.Context;

/** Stand-in for the consent SDK's entry point (Google's User Messaging Platform). */
public final class f_2 {
    private f_2() {}

    /** The consent information, one per process. */
    public static c_2 a(Context context) {
        return c_2.instance;
    }

    /** Loads the consent form, which is there only when consent is required. */
    public static void b(Context context, OnLoaded onLoaded, e_2.Listener onFailure) {
        c_2 information = c_2.instance;
        if (information.formLoadError != null) {
            onFailure.a(information.formLoadError);
        } else if (!information.consentRequired) {
            onFailure.a(new e_2(3, "No available form"));
        } else {
            onLoaded.a(new b_2(information));
        }
    }

    /** Receives the loaded form. */
    public interface OnLoaded {
        void a(b_2 form);
    }
}
