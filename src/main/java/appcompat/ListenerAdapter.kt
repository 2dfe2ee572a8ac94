/*
 * Listens for the end of the action mode's fade-out and then tidies the DelegateImpl that the
 * owner holds as its secondary.
 */
package appcompat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.support.MultiTaskHolder
import viewcompat.ViewGroupCompat

/** Kind 2: when the action mode's fade-out ends, the mode's view is hidden and the fade dropped. */
class ListenerAdapter(private val kind: Int, private val owner: MultiTaskHolder) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The owner's secondary must be a DelegateImpl, or the cast throws ClassCastException.
        val delegate = owner.secondary as DelegateImpl
        delegate.actionModeContext.visibility = View.GONE
        // The listener is detached first, so that a later run of the same animator does not hide
        // the view a second time.
        delegate.fadeAnimation?.setListener(null)
        delegate.fadeAnimation = null
        // With the mode's view gone, the overlay is asked to lay out its window insets again; a
        // null overlay is skipped.
        ViewGroupCompat.requestApplyInsets(delegate.actionBarOverlay)
    }
}
