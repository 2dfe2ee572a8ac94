/*
 * Message and name tables keyed by error code. Only -1 has entries, so any other code looks up
 * null.
 */
package reviewerrors

object ReviewErrorCodes {
    @JvmField
    val messages: Map<Int, String> = mapOf(-1 to "The Play Store app is either not installed or not the official version.")

    @JvmField
    val names: Map<Int, String> = mapOf(-1 to "PLAY_STORE_NOT_FOUND")
}
