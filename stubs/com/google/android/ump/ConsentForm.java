/*
 * show displays nothing and calls the listener at once with null, unlike UMP's form, which waits
 * for the person; OBTAINED follows simulate.
 */
package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the consent form of Google's User Messaging Platform. Showing it sets the status
 * from what the person answers (obtained when they consent) and reports the dismissal.
 */
public class ConsentForm {
    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        if (information.personConsents) {
            information.status = ConsentInformation.ConsentStatus.OBTAINED;
        }
        onDismissed.onConsentFormDismissed(null);
    }

    /** Receives the end of the form, with an error or null. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
