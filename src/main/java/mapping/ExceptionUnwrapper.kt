/*
 * Holds a replaceable function that maps an error before it is passed on.
 */
package mapping

import java.util.concurrent.ExecutionException

object ExceptionUnwrapper {
    /** By default unwraps the cause of an ExecutionException, and passes any other error on as it is. */
    @JvmField
    var mapper: (Throwable) -> Any = { e -> (if (e is ExecutionException) e.cause else null) ?: e }
}
