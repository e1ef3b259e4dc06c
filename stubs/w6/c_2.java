package w6;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information (Google's User Messaging Platform). There is
 * no consent server here: an info update succeeds, and by default no consent is required and no
 * form is available. Only a test's own call to simulate sets what the server and the person would
 * answer. Status values: 0 unknown, 1 not required, 2 required, 3 obtained.
 */
public class c_2 {
    static final c_2 instance = new c_2();

    boolean consentRequired;
    boolean personConsents;
    e_2 updateError;
    e_2 formLoadError;
    int status;

    /** A test's own call: what the consent server answers and what the person picks on the form. */
    public static void simulate(boolean consentRequired, boolean personConsents, e_2 updateError, e_2 formLoadError) {
        instance.consentRequired = consentRequired;
        instance.personConsents = personConsents;
        instance.updateError = updateError;
        instance.formLoadError = formLoadError;
        instance.status = 0;
    }

    /** Requests the consent information: the update either fails or sets the status. */
    public void b(Activity activity, d_2 parameters, OnUpdated onUpdated, e_2.Listener onFailure) {
        if (updateError != null) {
            onFailure.a(updateError);
            return;
        }
        if (status != 3) {
            status = consentRequired ? 2 : 1;
        }
        onUpdated.a();
    }

    /** Whether a consent form is available. */
    public boolean a() {
        return consentRequired;
    }

    /** The consent status. */
    public int c() {
        return status;
    }

    /** Called when the consent information was updated. */
    public interface OnUpdated {
        void a();
    }
}
