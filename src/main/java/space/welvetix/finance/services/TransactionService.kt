/*
 * Declares transaction operations scoped to a space. The list call takes a date filter plus sort
 * field and direction as plain strings, while the other calls read, create, update or delete one
 * transaction by id.
 */
package space.welvetix.finance.services

import java.time.LocalDate
import space.welvetix.finance.dtos.TransactionDTO
import space.welvetix.finance.models.Transaction

interface TransactionService {
    fun getTransactions(
        spaceId: Int,
        filter: TransactionsFilter,
        sortBy: String,
        sortDirection: String,
    ): List<Transaction>

    fun getTransaction(spaceId: Int, transactionId: Int): Transaction
    fun createTransaction(spaceId: Int, transaction: TransactionDTO.CreateTransactionDTO): Int
    fun updateTransaction(spaceId: Int, transactionId: Int, transaction: TransactionDTO.UpdateTransactionDTO): Int
    fun deleteTransaction(spaceId: Int, transactionId: Int)


    /**
     * Both bounds default to null, so TransactionsFilter() carries no dates at all.
     */
    data class TransactionsFilter(
        val dateFrom: LocalDate? = null,
        val dateTo: LocalDate? = null,
    )
}
