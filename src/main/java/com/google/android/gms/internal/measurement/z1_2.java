package com.google.android.gms.internal.measurement;

import android.net.Uri;

public final class z1_2 {
    /** The Gservices provider. */
    public static final Uri a = Uri.parse("content://com.google.android.gsf.gservices");
    /** What the bulk load of keys under prefixes queries. */
    public static final Uri b = Uri.withAppendedPath(a, "prefix");

    private z1_2() {}
}
