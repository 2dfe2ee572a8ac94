/*
 * Ties a session's store and buffer to its own clock and controller, plus a lazily made job
 * holder. A single shared instance stays null until assigned. The controller's finish ends
 * recording by setting the flags in SessionPolicy.
 */
package session

import android.content.Context
import buffer.SessionBuffer
import kotlinx.coroutines.Job
import store.SessionStore

/**
 * The running session's parts: its clock, its upload job and its controller. Its store
 * (dataStore()) and its buffer (config) are handed to the file writer.
 */
class SessionCore(private val store: SessionStore, val config: SessionBuffer) {
    private val clock = SessionClock()
    private val controller = SessionController()

    /**
     * The JobHolder is created on the first read of jobHolder.value, and the same one is returned
     * after that.
     */
    val jobHolder: Lazy<JobHolder> = lazy { JobHolder() }

    fun clock() = clock

    fun controller() = controller

    fun dataStore() = store

    companion object {
        @JvmField
        var instance: SessionCore? = null
    }
}

/**
 * Plain mutable flags and an elapsed count, with no logic of their own.
 */
class SessionClock {
    var stopped = false
    var running = false
    var elapsed = 0L
}

class JobHolder {
    var job: Job? = null
}

class SessionController {
    /** Ends the current recording and leaves it for upload. */
    fun finish(context: Context?) {
        SessionPolicy.recording = false
        SessionPolicy.uploadPending = true
    }
}
