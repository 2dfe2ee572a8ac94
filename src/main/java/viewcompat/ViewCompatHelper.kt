/*
 * Per-view animator cache and an inset helper.
 */
package viewcompat

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import java.util.WeakHashMap

object ViewCompatHelper {
    /** One animator per view, made on first use. */
    private val propertyAnimators = WeakHashMap<View, ViewPropertyAnimator>()

    @JvmStatic
    fun animate(view: View): ViewPropertyAnimator {
        // getOrPut builds the animator only the first time a view is seen.
        return propertyAnimators.getOrPut(view) { view.animate() }
    }
}

object ViewGroupCompat {
    /** Asks the view, if any, to apply the window insets again. */
    @JvmStatic
    fun requestApplyInsets(view: ViewGroup?) {
        view?.requestApplyInsets()
    }
}
