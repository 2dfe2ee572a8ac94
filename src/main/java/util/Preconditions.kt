/*
 * Returns the argument unchanged, or throws NullPointerException with the given message when it is
 * null.
 */
package util

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(obj: T?, message: String): T {
        if (obj == null) throw NullPointerException(message)
        return obj
    }
}
