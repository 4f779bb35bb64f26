/*
 * Carries transaction data between layers. TransactionDTO is the full read shape, with nested
 * category and user objects, while the two nested classes are input shapes that name the category
 * by id only. Neither input carries id, parentId or user fields, so those must be supplied
 * elsewhere.
 */
package space.welvetix.finance.dtos

import java.math.BigDecimal
import java.time.LocalDate

import space.welvetix.finance.models.Transaction

/**
 * parentId is the only mutable field. Unset type, kind and fees default to EXPENSE, INSTANT and
 * zero.
 */
data class TransactionDTO(
    val id: Int? = null,
    var parentId: Int? = null,
    val type : Transaction.TransactionType = Transaction.TransactionType.EXPENSE,
    val kind : Transaction.TransactionKind = Transaction.TransactionKind.INSTANT,
    val category : CategoryDTO,
    val comment : String,
    val amount : BigDecimal,
    val fees : BigDecimal = BigDecimal.ZERO,
    val date: LocalDate,
    val isDone: Boolean,
    val createdBy: UserDTO,
    val updatedBy: UserDTO? = null,
) {
    data class CreateTransactionDTO(
        val type : Transaction.TransactionType = Transaction.TransactionType.EXPENSE,
        val kind : Transaction.TransactionKind = Transaction.TransactionKind.INSTANT,
        val categoryId : Int,
        val comment : String,
        val amount : BigDecimal,
        val fees : BigDecimal = BigDecimal.ZERO,
        val date: LocalDate,
    )

    /**
     * Differs from the create shape only by the required isDone flag.
     */
    data class UpdateTransactionDTO(
        val type : Transaction.TransactionType = Transaction.TransactionType.EXPENSE,
        val kind : Transaction.TransactionKind = Transaction.TransactionKind.INSTANT,
        val categoryId : Int,
        val comment : String,
        val amount : BigDecimal,
        val fees : BigDecimal = BigDecimal.ZERO,
        val isDone: Boolean,
        val date: LocalDate,
    )
}
