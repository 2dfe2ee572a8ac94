/*
 * ErrorMappingSource has no members; it only tags a source type.
 */
package reactive

import subscription.SubscriptionToken

/** Receives the subscription, then one success or one error. */
interface Subscriber {
    fun forward(token: SubscriptionToken)
    fun onError(e: Throwable)
    fun onSuccess(value: Any?)
}

/** Marks a source whose errors are passed through ExceptionUnwrapper.mapper. */
interface ErrorMappingSource
