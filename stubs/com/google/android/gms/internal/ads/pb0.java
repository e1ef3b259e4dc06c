package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's result that l11 receives. */
public interface pb0 {
}
