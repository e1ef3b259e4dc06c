/*
 * Binder-style interface, since it extends IInterface, whose calls take origin and name strings,
 * Bundles or IObjectWrapper values and give back lists, maps, strings, an int or a long; the shown
 * code declares only the signatures and no behaviour.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;
import java.util.Map;

public interface oo0 extends IInterface {
    List C1(String origin, String name);

    void J4(String origin, String name, IObjectWrapper wrapper);

    void Q4(String origin, String name, Bundle bundle);

    void T(String value);

    void U(Bundle bundle);

    int b(String value);

    void f0(String value);

    long g();

    void g0(Bundle bundle);

    String h();

    String i();

    String k();

    String l();

    String m();

    Map n4(String origin, String name, boolean include);

    void u1(IObjectWrapper wrapper, String name, String value);

    void x0(Bundle bundle);

    void x2(String origin, String name, Bundle bundle);

    Bundle z4(Bundle bundle);
}
