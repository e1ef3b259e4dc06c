package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's callback of a future: a failure or a result. */
public interface yg3 {
    void a(Throwable th);

    void b(Object obj);
}
