/*
 * Holds a subscription flag that is typed as an Int, not a Boolean.
 */
package com.galsavik.crack.data.model.subscription

data class UserIsSubscribedResponse(
    val is_subscribed :Int
)
