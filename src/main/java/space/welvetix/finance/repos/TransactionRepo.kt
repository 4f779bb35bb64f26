/*
 * Declares transaction persistence scoped by space: listing and fetching within a space, creating
 * with a user id, updating and deleting.
 */
package space.welvetix.finance.repos

import space.welvetix.finance.models.Transaction

interface TransactionRepo  {
    fun findAllBySpaceId(spaceId: Int): List<Transaction>
    fun findBySpaceIdAndId(spaceId: Int, id: Int): Transaction?
    fun create(transaction: Transaction, userId: Int): Int
    fun update(transaction: Transaction): Int
    fun delete(transactionId: Int)
}
