/*
 * Declares an empty Spring repository interface with no operations.
 */
package space.welvetix.finance.repos

import org.springframework.stereotype.Repository

@Repository
interface SubscriptionRepo {
}
