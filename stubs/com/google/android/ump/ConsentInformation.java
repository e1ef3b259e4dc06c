/*
 * Both listeners of requestConsentInfoUpdate run synchronously, before it returns, unlike UMP,
 * which answers later after its server request; a form counts as available exactly when consent is
 * required.
 */
package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the consent information of Google's User Messaging Platform. There is no consent
 * server here: an info update succeeds, and by default no consent is required and no form is
 * available. Only a test's own call to simulate sets what the server and the person would answer.
 */
public class ConsentInformation {
    static final ConsentInformation instance = new ConsentInformation();

    boolean consentRequired;
    boolean personConsents;
    FormError updateError;
    FormError formLoadError;
    int status;

    /** A test's own call: what the consent server answers and what the person picks on the form. */
    public static void simulate(boolean consentRequired, boolean personConsents, FormError updateError, FormError formLoadError) {
        instance.consentRequired = consentRequired;
        instance.personConsents = personConsents;
        instance.updateError = updateError;
        instance.formLoadError = formLoadError;
        instance.status = ConsentStatus.UNKNOWN;
    }

    /** Requests the consent information: the update either fails or sets the status. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onUpdated, OnConsentInfoUpdateFailureListener onFailure) {
        if (updateError != null) {
            onFailure.onConsentInfoUpdateFailure(updateError);
            return;
        }
        if (status != ConsentStatus.OBTAINED) {
            status = consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        onUpdated.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return consentRequired;
    }

    public int getConsentStatus() {
        return status;
    }

    /** The values of the consent status. */
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
