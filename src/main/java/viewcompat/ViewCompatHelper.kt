package viewcompat

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import java.util.WeakHashMap

object ViewCompatHelper {
    /** One animator per view, made on first use. */
    @JvmField
    var propertyAnimators: WeakHashMap<View, ViewPropertyAnimator>? = null

    @JvmStatic
    fun animate(view: View): ViewPropertyAnimator {
        val animators = propertyAnimators ?: WeakHashMap<View, ViewPropertyAnimator>().also { propertyAnimators = it }
        return animators.getOrPut(view) { view.animate() }
    }
}

object ViewGroupCompat {
    /** Asks the view, if any, to apply the window insets again. */
    @JvmStatic
    fun requestApplyInsets(view: ViewGroup?) {
        view?.requestApplyInsets()
    }
}
