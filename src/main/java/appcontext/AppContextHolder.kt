/*
 * Holds one Context for the whole process; it stays null until a caller stores it, and PathUtils
 * reads it.
 */
package appcontext

import android.content.Context

/** The application Context that the caller stored here. */
object AppContextHolder {
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    fun current() = context
}
