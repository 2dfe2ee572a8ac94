/*
 * Records the app's package name and, only when the Play Store package is installed, a TaskSource
 * for its review service. ReviewTask reads both: the connection's service to ask for a review
 * flow, and the package name as its argument. Without the Play Store, connection stays null.
 */
package review;

import android.content.Context;
import android.content.pm.PackageManager;

import playservice.TaskSource;
import session.PlayCoreLogger;

/** Requests in-app reviews from the Play Store for this app. */
public class ReviewManager {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * One logger, tagged ReviewService, shared by every manager and passed to its TaskSource.
     */
    public static final PlayCoreLogger logger = new PlayCoreLogger("ReviewService");

    public final String packageName;
    /** The connection to the Play Store's review service, or null without the Play Store. */
    public final TaskSource connection;

    public ReviewManager(Context context) {
        packageName = context.getPackageName();
        TaskSource source = null;
        try {
            // Used only as an existence check; NameNotFoundException means the Play Store is
            // absent.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            // The application context outlives any activity passed in, so the binding is not tied
            // to one screen.
            source = new TaskSource(context.getApplicationContext(), logger);
        } catch (PackageManager.NameNotFoundException ignored) {}
        connection = source;
    }
}
