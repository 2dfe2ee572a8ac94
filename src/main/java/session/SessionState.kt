/*
 * Process-wide session flags kept as plain objects and fields with no locking. logEvent and tag
 * write to Android's log under the Session tag.
 */
package session

import android.util.Log

/** Flags of one session, handed to MultiTaskHolder as primary. */
class SessionFlags {
    var active = false
    var started = false
    var currentSession: String? = null
    var status = 0
}

class SessionState(var value: String) {
    fun reset(newValue: String) {
        value = newValue
    }
}

object SessionIds {
    var restartPending = false
}

object SessionTiming {
    var lastEventTime = 0L
}

object SessionPolicy {
    var recording = false
    var uploadPending = false
    var cancelPending = false

    fun logEvent(name: String, params: Map<String, Any?>?) {
        // Prints the name, then the map, for example: stop {a=1}. Null params print as null.
        Log.i(SessionLog.root, "$name $params")
    }
}

object SessionLog {
    const val root = "Session"

    fun tag(t: String) {
        Log.d(root, t)
    }
}
