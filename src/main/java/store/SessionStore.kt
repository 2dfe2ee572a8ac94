/*
 * Each store has its own TrackingState; the shared instance stays null until assigned.
 */
package store

import tracking.TrackingState

class SessionStore {
    val tracker = TrackingState()

    companion object {
        @JvmField
        var instance: SessionStore? = null
    }
}
