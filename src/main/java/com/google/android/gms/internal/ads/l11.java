/*
 * Passes false to L on n11.b of the owner when handed a Throwable, and true when handed a result
 * object.
 */
package com.google.android.gms.internal.ads;

final class l11 implements yg3 {
    final n11 a;
    l11(n11 owner) { this.a = owner; }
    @Override public final void a(Throwable th) { n11.b(this.a).L(false); }
    @Override public final void b(Object obj) {
        pb0 result = (pb0) obj;
        n11.b(this.a).L(true);
    }
}
