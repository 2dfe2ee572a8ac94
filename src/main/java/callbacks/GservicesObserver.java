/*
 * Watches the Gservices provider and raises the shared cache's changed flag whenever the provider
 * reports a change.
 */
package callbacks;

import android.database.ContentObserver;

import com.google.android.gms.internal.measurement.GservicesCache;

/** Kind 2: a change of the Gservices values makes the next read start a new generation. */
public class GservicesObserver extends ContentObserver {
    private final GservicesCache cache;

    public GservicesObserver(int kind, GservicesCache cache) {
        // With no Handler given, onChange is called on whichever thread delivers the notification.
        super(null);
        this.cache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The flag is only set here and is cleared by whoever reads it; the AtomicBoolean makes
        // the write visible across threads.
        cache.changed.set(true);
    }
}
