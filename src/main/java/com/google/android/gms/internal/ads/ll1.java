/*
 * Attaches a target to the registry: it passes target.S() to x0, registers the hl1 and il1
 * wrappers and the shared listener to run on the executor, hands the target to the listener, then
 * binds the two active-view message paths to its b and a.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;
import java.util.concurrent.Executor;

// Bridges active-view tracking with an ad unit's controller.
public final class ll1 {
    private final fx0 b;
    private final Executor a;
    private final wc1 c;

    ll1(Executor executor, fx0 listener, wc1 registry) {
        this.a = executor;
        this.c = registry;
        this.b = listener;
    }

    public final void a(tm0 target) {
        // A null target returns at once and leaves the registry untouched.
        if (target == null) return;
        this.c.x0(target.S());
        this.c.q0(new hl1(target), this.a);
        this.c.q0(new il1(target), this.a);
        this.c.q0(this.b, this.a);
        this.b.g(target);
        target.a1("/trackActiveViewUnit", (unit, params) -> this.b.b());
        target.a1("/untrackActiveViewUnit", (unit, params) -> this.b.a());
    }
}
