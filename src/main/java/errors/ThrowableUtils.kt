/*
 * Lets catch-all handlers pass VM and linkage errors, such as OutOfMemoryError or
 * NoClassDefFoundError, straight through.
 */
package errors

object ThrowableUtils {
    /** Throws fatal errors again and returns any other throwable unchanged. */
    @JvmStatic
    fun normalize(t: Throwable): Throwable {
        if (t is VirtualMachineError || t is LinkageError) throw t
        return t
    }
}
