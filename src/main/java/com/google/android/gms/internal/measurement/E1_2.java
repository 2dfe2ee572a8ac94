package com.google.android.gms.internal.measurement;

/** The Gservices provider answered no cursor. */
public class E1_2 extends Exception {
    public E1_2(String message) {
        super(message);
    }
}
