/*
 * Locates the session folder under the stored Context's files dir.
 */
package utils

import appcontext.AppContextHolder
import java.io.File

object PathUtils {
    /** The folder for session files under the app's files dir, made first when create is set. */
    @JvmStatic
    fun baseDirectory(create: Boolean): String {
        // Throws NullPointerException when AppContextHolder holds no Context.
        val folder = File(AppContextHolder.current()!!.filesDir, "sessions")
        if (create) folder.mkdirs()
        return folder.path
    }
}
