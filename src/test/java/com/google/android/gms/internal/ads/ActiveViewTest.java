/*
 * Drives ll1 and l11 through recording fakes: the fx0, wc1 and tm0 instances append each call they
 * receive to lists, and the tests compare those lists with the expected contents and order. The
 * executor runs tasks inline, so every effect is recorded before the call under test returns.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/** The ads SDK's part, played through the stand-ins' interfaces. */
@RunWith(RobolectricTestRunner.class)
public class ActiveViewTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The same instance must reach wc1.q0, which checks it by identity.
     */
    private final Executor executor = Runnable::run;

    private final fx0 listener = new fx0() {
        @Override public void g(tm0 target) { calls.add("listener got target"); }
        @Override public void b() { calls.add("track"); }
        @Override public void a() { calls.add("untrack"); }
    };

    private final List<Object> registered = new ArrayList<>();
    private final wc1 registry = new wc1() {
        @Override public void x0(View view) { registered.add(view); }
        @Override public void q0(Object registeredListener, Executor on) {
            assertSame(executor, on);
            registered.add(registeredListener);
        }
    };

    private final View view = new View(RuntimeEnvironment.getApplication());
    private final Map<String, tm0.MessageHandler> handlers = new HashMap<>();
    /**
     * Keeps each handler under its message name so the test can call it later as if that message
     * had arrived.
     */
    private final tm0 target = new tm0() {
        @Override public View S() { return view; }
        @Override public void a1(String message, MessageHandler handler) { handlers.put(message, handler); }
    };

    @Test
    public void trackerRegistersTheTargetAndAnswersItsMessages() {
        ll1 tracker = new ll1(executor, listener, registry);
        // A null target registers nothing and does not throw.
        tracker.a(null);
        assertTrue(registered.isEmpty());

        tracker.a(target);

        // Four registrations in a fixed order: the target's view, an hl1 and an il1 each holding
        // the target in field a, then the listener.
        assertEquals(4, registered.size());
        assertSame(view, registered.get(0));
        assertSame(target, ((hl1) registered.get(1)).a);
        assertSame(target, ((il1) registered.get(2)).a);
        assertSame(listener, registered.get(3));
        // The expected list puts g first, then b for the track message, then a for the untrack
        // message.
        handlers.get("/trackActiveViewUnit").a(target, new HashMap<>());
        handlers.get("/untrackActiveViewUnit").a(target, new HashMap<>());
        assertEquals(List.of("listener got target", "track", "untrack"), calls);
    }

    @Test
    public void loadCallbackPassesTheOutcome() {
        List<Boolean> outcomes = new ArrayList<>();
        l11 callback = new l11(new n11(outcomes::add));
        // A failure passed to a is recorded as false and a result passed to b as true, in call
        // order; an empty pb0 subclass is enough for the success case.
        callback.a(new RuntimeException("failed"));
        callback.b(new pb0() {});
        assertEquals(List.of(false, true), outcomes);
    }
}
