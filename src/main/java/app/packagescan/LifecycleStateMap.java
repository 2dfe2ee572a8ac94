/*
 * Builds an array indexed by Lifecycle.Event ordinal that maps ON_STOP to 1 and ON_START to 2,
 * leaving every other event at 0; each assignment is guarded against NoSuchFieldError.
 */
package app.packagescan;

import androidx.lifecycle.Lifecycle;

/** Switch index table for lifecycle events. */
public abstract class LifecycleStateMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Lifecycle.Event.values().length];
        try {
            mapping[Lifecycle.Event.ON_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
