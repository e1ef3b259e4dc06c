package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's active-view listener of an ad unit, handed to ll1. */
public interface fx0 {
    void g(tm0 target);

    void b();

    void a();
}
