package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Gservices cache. */
public class C1_2 {
    /** Set when the provider's values have changed. */
    public final AtomicBoolean a = new AtomicBoolean();
    /** Key to value, null until first use. */
    public HashMap<String, String> b;
    /** Caches of typed values. */
    public final HashMap<String, Boolean> c = new HashMap<>();
    public final HashMap<String, Integer> d = new HashMap<>();
    public final HashMap<String, Long> e = new HashMap<>();
    public final HashMap<String, Float> f = new HashMap<>();
    /** The generation. */
    public Object g;
    /** Whether the bulk load is done. */
    public boolean h;
    /** Prefixes whose keys are loaded in bulk. */
    public String[] i = new String[0];
}
