/*
 * The mutable state behind Gservices reads, shared through GservicesCacheHolder. It holds the raw
 * string map, one cache per parsed type, the changed flag that GservicesObserver raises, the
 * generation object, and the bulk-load flag with its prefixes.
 */
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Gservices cache. */
public class GservicesCache {
    /** Set when the provider's values have changed. */
    public final AtomicBoolean changed = new AtomicBoolean();
    /** Key to value, null until first use. */
    public HashMap<String, String> values;
    /** Caches of typed values. */
    public final HashMap<String, Boolean> booleanValues = new HashMap<>();
    /**
     * Parsed caches kept beside booleanValues, one for each type.
     */
    public final HashMap<String, Integer> intValues = new HashMap<>();
    public final HashMap<String, Long> longValues = new HashMap<>();
    public final HashMap<String, Float> floatValues = new HashMap<>();
    /** The generation. */
    public Object generation;
    /** Whether the bulk load is done. */
    public boolean prefixesLoaded;
    /** Prefixes whose keys are loaded in bulk. */
    public String[] preloadPrefixes = new String[0];
}
