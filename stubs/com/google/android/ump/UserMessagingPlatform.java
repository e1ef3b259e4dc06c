/*
 * Answers synchronously from the simulated state, unlike UMP, which loads the form over the
 * network; without required consent, loading fails with code 3.
 */
package com.google.android.ump;

import android.content.Context;

/** Stand-in for the entry point of Google's User Messaging Platform. */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    /** The consent information, one per process. */
    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.instance;
    }

    /** Loads the consent form, which is there only when consent is required. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded,
            OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = ConsentInformation.instance;
        if (information.formLoadError != null) {
            onFailure.onConsentFormLoadFailure(information.formLoadError);
        } else if (!information.consentRequired) {
            onFailure.onConsentFormLoadFailure(new FormError(3, "No available form"));
        } else {
            onLoaded.onConsentFormLoadSuccess(new ConsentForm(information));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
