/*
 * Holds one shared SessionBuffer that stays null until assigned.
 */
package buffer

class SessionBuffer {
    companion object {
        @JvmField
        var instance: SessionBuffer? = null
    }
}
