/*
 * Answers each review request with the package name and a view intent.
 */
package playstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import review.ReviewManager;
import review.ReviewService;

/**
 * Stand-in for the Play Store's in-app review service, which does not exist here. A test or the
 * example installs the Play Store package and registers this binder for bindService with
 * Robolectric's ShadowApplication, as the device would.
 */
public class ReviewServiceStandIn extends Binder implements ReviewService {
    @Override
    public Bundle requestReviewFlow(String packageName) {
        Bundle flow = new Bundle();
        flow.putString("packageName", packageName);
        flow.putParcelable("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
            .setPackage(ReviewManager.PLAY_STORE_PACKAGE));
        return flow;
    }
}
