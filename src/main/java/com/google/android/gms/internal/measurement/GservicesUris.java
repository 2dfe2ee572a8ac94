/*
 * Holds the two provider URIs used by GservicesQuery.
 */
package com.google.android.gms.internal.measurement;

import android.net.Uri;

public final class GservicesUris {
    /** The Gservices provider. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
    /** What the bulk load of keys under prefixes queries. */
    public static final Uri PREFIX_URI = Uri.withAppendedPath(CONTENT_URI, "prefix");

    private GservicesUris() {}
}
