/*
 * Wraps a Context so that Gservices reads can reach its ContentResolver.
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;

/** Reads Gservices values through the Context's ContentResolver. */
public class GservicesContext {
    public final Context context;

    public GservicesContext(Context context) {
        this.context = context;
    }
}
