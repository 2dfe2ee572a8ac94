/*
 * Writes PlayCore log lines at info level, each prefixed with the caller's tag.
 */
package session

import android.util.Log
import java.util.Locale

class PlayCoreLogger(@JvmField val tag: String) {
    fun log(format: String, args: Array<Any?>) {
        // The check uses the fixed PlayCore tag, not the logger's own tag, and nothing is
        // formatted when info logging is off.
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(tag, format, args))
        }
    }

    companion object {
        @JvmStatic
        fun format(tag: String, message: String, args: Array<Any?>): String {
            // For example, tag ReviewService, format %d and argument 3 give "ReviewService : 3".
            // Locale.US keeps the digits ASCII.
            return "$tag : " + String.format(Locale.US, message, *args)
        }
    }
}
