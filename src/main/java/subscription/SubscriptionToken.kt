package subscription

/** Handed to a subscriber when its subscription starts. */
interface SubscriptionToken
