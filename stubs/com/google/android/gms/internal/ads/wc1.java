package com.google.android.gms.internal.ads;

import android.view.View;

import java.util.concurrent.Executor;

/** Stand-in for the ads SDK's registry of an ad's view and its listeners, handed to ll1. */
public interface wc1 {
    void x0(View view);

    void q0(Object listener, Executor executor);
}
