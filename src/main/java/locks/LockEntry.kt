/*
 * A ReentrantLock paired with a use counter, and a pool queue that gives entries back in first-in,
 * first-out order.
 */
package locks

import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** A lock and the number of threads interested in it. */
class LockEntry {
    var count = 0
    val lock: Lock = ReentrantLock()
}

/** Entries kept for reuse. */
class LockPool {
    val entries: Queue<LockEntry> = ArrayDeque()
}
