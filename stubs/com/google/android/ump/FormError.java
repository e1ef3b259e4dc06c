/*
 * Exposes fields, not UMP's getErrorCode and getMessage.
 */
package com.google.android.ump;

/**
 * Stand-in for the form error of Google's User Messaging Platform, which no registry serves.
 */
public class FormError {
    public final int code;
    public final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
