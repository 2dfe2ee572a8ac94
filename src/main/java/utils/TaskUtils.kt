/*
 * forException returns a task that has already failed, so a listener added later runs at once.
 */
package utils

import tasks.PendingTask
import tasks.TaskCompletion

object TaskUtils {
    /** A task that has already failed with the exception. */
    @JvmStatic
    fun forException(e: Exception): PendingTask {
        val completion = TaskCompletion()
        completion.setException(e)
        return completion.task
    }
}
