/*
 * Serves transactions scoped to one space. Each method first resolves the space through
 * SpaceService, then hands storage to TransactionRepo. Writes also look up the category within
 * that same space. Update and delete reuse getTransaction, so its space-scoped not-found check
 * runs before anything is written.
 */
package space.welvetix.finance.services

import org.springframework.stereotype.Service
import space.welvetix.finance.dtos.TransactionDTO
import space.welvetix.finance.models.Category
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.models.Space
import space.welvetix.finance.models.Transaction
import space.welvetix.finance.repos.TransactionRepo

@Service
class TransactionServiceImpl(
    private val spaceService: SpaceService,
    private val categoryService: CategoryService,
    private val transactionRepo: TransactionRepo,
    private val authService: AuthService
) : TransactionService {

    /**
     * The space lookup's return value is discarded, so it runs only for whatever checks getSpace
     * performs; the list comes straight from findAllBySpaceId.
     */
    override fun getTransactions(spaceId: Int, filter: TransactionService.TransactionsFilter, sortBy: String, sortDirection: String): List<Transaction> {
        spaceService.getSpace(spaceId)
        return transactionRepo.findAllBySpaceId(spaceId)
    }

    /**
     * The query matches both spaceId and transactionId, so an id stored under a different space
     * yields null and becomes a NotFoundException.
     */
    override fun getTransaction(spaceId: Int, transactionId: Int): Transaction {
        spaceService.getSpace(spaceId)
        return transactionRepo.findBySpaceIdAndId(spaceId, transactionId)
            ?: throw NotFoundException("Transaction with id $transactionId not found")
    }

    override fun createTransaction(spaceId: Int, transaction: TransactionDTO.CreateTransactionDTO): Int {
        val userId = authService.getSecurityUserId()
        val space: Space = spaceService.getSpace(spaceId)
        val category: Category = categoryService.getCategory(spaceId, transaction.categoryId)

        val newTransaction = Transaction(
            space = space,
            type = transaction.type,
            kind = transaction.kind,
            category = category,
            comment = transaction.comment,
            amount = transaction.amount,
            fees = transaction.fees,
            date = transaction.date
        )

        // The acting user's id from AuthService is passed to the repo alongside the entity rather
        // than set on it.
        return transactionRepo.create(newTransaction, userId)
    }

    override fun updateTransaction(spaceId: Int, transactionId: Int, transaction: TransactionDTO.UpdateTransactionDTO): Int {
        val space = spaceService.getSpace(spaceId)
        val existingTransaction = getTransaction(space.id!!, transactionId)
        val newCategory = categoryService.getCategory(spaceId, transaction.categoryId)

        // Identity and audit fields (id, space, parent, isDeleted, createdBy, createdAt) come from
        // the stored row, so the DTO can change only type, kind, category, comment, amount, fees,
        // date and isDone.
        val updatedTransaction = Transaction(
            id = existingTransaction.id,
            space = existingTransaction.space,
            parent = existingTransaction.parent,
            type = transaction.type,
            kind = transaction.kind,
            category = newCategory,
            comment = transaction.comment,
            amount = transaction.amount,
            fees = transaction.fees,
            date = transaction.date,
            isDeleted = existingTransaction.isDeleted,
            isDone = transaction.isDone,
            createdBy = existingTransaction.createdBy,
            createdAt = existingTransaction.createdAt
        )

        return transactionRepo.update(updatedTransaction)
    }

    override fun deleteTransaction(spaceId: Int, transactionId: Int) {
        val space = spaceService.getSpace(spaceId)
        getTransaction(space.id!!, transactionId)
        // delete receives only the id, so the getTransaction call above is what confirms the
        // transaction belongs to this space before removal.
        transactionRepo.delete(transactionId)
    }
}
