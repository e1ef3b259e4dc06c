package com.google.android.gms.internal.ads;

/** Stand-in for one of the ads SDK's wrappers that ll1 registers for an ad unit. */
final class hl1 {
    final tm0 a;

    hl1(tm0 target) {
        this.a = target;
    }
}
