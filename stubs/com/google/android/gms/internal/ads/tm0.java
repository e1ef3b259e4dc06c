package com.google.android.gms.internal.ads;

import android.view.View;

import java.util.Map;

/** Stand-in for the ads SDK's ad unit that ll1 tracks: its view and its message handlers. */
public interface tm0 {
    View S();

    void a1(String message, MessageHandler handler);

    /** Handles one message that the unit receives, with its parameters. */
    interface MessageHandler {
        void a(tm0 unit, Map<String, String> params);
    }
}
