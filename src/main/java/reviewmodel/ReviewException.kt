/*
 * An ApiException built from a Status.
 */
package reviewmodel

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

class ReviewException(status: Status) : ApiException(status)
