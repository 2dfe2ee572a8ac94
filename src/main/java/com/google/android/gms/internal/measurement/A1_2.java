package com.google.android.gms.internal.measurement;

/** Holds the one shared Gservices cache. */
public final class A1_2 {
    public static final C1_2 a = new C1_2();

    private A1_2() {}
}
