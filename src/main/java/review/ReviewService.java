package review;

import android.os.Bundle;

/** What the Play Store's review service binder implements. */
public interface ReviewService {
    /** The data of a review flow for the package. */
    Bundle requestReviewFlow(String packageName) throws Exception;
}
