package com.google.android.gms.internal.measurement;

import android.content.Context;

/** Reads Gservices values through the Context's ContentResolver. */
public class J1_2 {
    public final Context a;

    public J1_2(Context a) {
        this.a = a;
    }
}
