/*
 * Owns the single GservicesCache, which is made when the class loads.
 */
package com.google.android.gms.internal.measurement;

/** Holds the one shared Gservices cache. */
public final class GservicesCacheHolder {
    public static final GservicesCache cache = new GservicesCache();

    private GservicesCacheHolder() {}
}
