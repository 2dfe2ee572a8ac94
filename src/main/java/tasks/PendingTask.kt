/*
 * A minimal task: one PendingTask completes once, and its listeners run when it does.
 * TaskCompletion is the writing side, and addListener the reading side.
 */
package tasks

/** The outcome of a task. */
interface TaskResult {
    val isComplete: Boolean
    val result: Any?
    val exception: Exception?
}

interface CompletionListener {
    fun onComplete(task: TaskResult)
}

class PendingTask : TaskResult {
    override var isComplete = false
        private set
    override var result: Any? = null
        private set
    override var exception: Exception? = null
        private set
    private val listeners = ArrayList<CompletionListener>()

    /** The listener is called when the task completes, or at once when it already has. */
    fun addListener(listener: CompletionListener): PendingTask {
        // The check and the add happen under one lock, so completion cannot slip in between and
        // miss the listener.
        synchronized(this) {
            if (!isComplete) {
                listeners.add(listener)
                return this
            }
        }
        // Called outside the lock, on the caller's own thread, when the task is already done.
        listener.onComplete(this)
        return this
    }

    internal fun complete(value: Any?, error: Exception?): Boolean {
        synchronized(this) {
            // A second completion returns false and keeps the first result or exception.
            if (isComplete) return false
            isComplete = true
            result = value
            exception = error
        }
        // Runs outside the lock, on the completing thread. Since isComplete is already true, no
        // listener can be added now.
        listeners.forEach { it.onComplete(this) }
        return true
    }
}

/** Sets the result or the exception of its task, once. */
class TaskCompletion {
    @JvmField
    val task = PendingTask()

    /**
     * Returns false when the task had already been completed.
     */
    fun setResult(value: Any?) = task.complete(value, null)

    fun setException(e: Exception) = task.complete(null, e)
}
