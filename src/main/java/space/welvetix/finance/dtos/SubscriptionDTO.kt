/*
 * Holds a subscription endpoint together with its keys as a string-to-string map.
 */
package space.welvetix.finance.dtos

data class SubscriptionDTO(
    val endpoint: String,
    val keys: Map<String, String>
)
