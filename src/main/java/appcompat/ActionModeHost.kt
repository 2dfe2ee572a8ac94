/*
 * The contract by which an activity learns that its action mode is over.
 */
package appcompat

import actionmode.ActionModeCallback

/** The activity that is told when its action mode has finished. */
interface ActionModeHost {
    fun onSupportActionModeFinished(mode: ActionModeCallback?)
}
