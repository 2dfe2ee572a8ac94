package callbacks;

import android.database.ContentObserver;

import com.google.android.gms.internal.measurement.C1_2;

/** Kind 2: a change of the Gservices values makes the next read start a new generation. */
public class GservicesObserver extends ContentObserver {
    private final C1_2 cache;

    public GservicesObserver(int kind, C1_2 cache) {
        super(null);
        this.cache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        cache.a.set(true);
    }
}
