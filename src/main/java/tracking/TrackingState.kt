/*
 * A mutable index counter that starts at 0.
 */
package tracking

class TrackingState {
    var index = 0
}
