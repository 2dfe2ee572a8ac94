/*
 * Writes session text into a file inside a folder it creates, using the store and buffer it was
 * given.
 */
package session

import buffer.SessionBuffer
import store.SessionStore
import java.io.File

class SessionFileWriter(val dataStore: SessionStore, val config: SessionBuffer) {
    var mode = 0

    /** Creates the folder path and writes content into one file there, named by name, else by mode. */
    fun write(content: String, name: String?, path: String) {
        val folder = File(path)
        // The result of mkdirs is not checked, so a folder that already exists is no problem.
        folder.mkdirs()
        // writeText replaces any earlier content. With no name and mode 2, the file is session-2.
        File(folder, name ?: "session-$mode").writeText(content)
    }
}
