/*
 * Holds the window-side state of one action mode: the overlay, the popup or view that shows it,
 * the running fade animation, the host and the callback. ListenerAdapter reads these fields when a
 * fade-out ends, and updateStatus derives the back-press flag from whether a callback is set.
 */
package appcompat;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.PopupWindow;

import actionmode.ActionModeCallback;

/** The window's side of an action mode: the views that show it and the callback that runs it. */
public class DelegateImpl {
    public final Window window;
    public ViewGroup actionBarOverlay;
    /** The popup showing the action mode, if any. */
    public PopupWindow actionModeView;
    /**
     * Dismisses whatever popup actionModeView holds at the moment it runs, not the one held when
     * this object was made.
     */
    public final Runnable hideActionModeRunnable = () -> actionModeView.dismiss();
    /** The view showing the action mode. */
    public View actionModeContext;
    /**
     * The fade that is running, if any; ListenerAdapter detaches it and sets it back to null when
     * it ends.
     */
    public ViewPropertyAnimator fadeAnimation;
    public ActionModeHost activityCallback;
    public ActionModeCallback actionModeCallbackWrapper;
    /** Whether back presses go to an action mode. */
    public boolean handlesBackPress;

    public DelegateImpl(Window window) {
        this.window = window;
    }

    /**
     * Must be called again after actionModeCallbackWrapper changes, because handlesBackPress is
     * not kept in step by itself.
     */
    public void updateStatus() {
        handlesBackPress = actionModeCallbackWrapper != null;
    }
}
