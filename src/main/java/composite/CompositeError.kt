/*
 * Bundles several throwables into one RuntimeException whose cause, and so whose message, comes
 * from the first.
 */
package composite

/** The first error as the cause, the others carried as suppressed. */
class CompositeError(first: Throwable, others: Array<Throwable>) : RuntimeException(first) {
    init {
        others.forEach { addSuppressed(it) }
    }
}
