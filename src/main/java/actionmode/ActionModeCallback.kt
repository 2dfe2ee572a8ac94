/*
 * Callbacks that an action mode calls while it is created, prepared, has an item chosen and ends;
 * each gets the mode's handle, and the first two also get its menu.
 */
package actionmode

import android.view.MenuItem
import menu.ActionMenu

interface ActionModeCallback {
    fun onCreateMode(mode: ActionModeHandle, menu: ActionMenu): Boolean
    fun onPrepareMode(mode: ActionModeHandle, menu: ActionMenu): Boolean
    fun handleMenuItem(mode: ActionModeHandle, item: MenuItem): Boolean
    fun finishActionMode(mode: ActionModeHandle)
}

/** The action mode that a callback is called for. */
interface ActionModeHandle
