package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's owner of l11: it hands on the listener that learns the outcome. */
public class n11 {
    private final Listener listener;

    public n11(Listener listener) {
        this.listener = listener;
    }

    static Listener b(n11 owner) {
        return owner.listener;
    }

    /** Learns whether the load succeeded. */
    public interface Listener {
        void L(boolean loaded);
    }
}
