/*
 * Models one money transaction in a space, with type, planned-or-current kind, category, amount
 * with separate fees, date, soft-delete and done flags. Spring Data auditing, when enabled, fills
 * the four audit fields on save.
 */
package space.welvetix.finance.models

import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import org.springframework.data.annotation.CreatedBy
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedBy
import org.springframework.data.annotation.LastModifiedDate

/**
 * Equals and hashCode cover every constructor property, including the mutable id, parent and audit
 * fields. The default date is taken when the object is built.
 */
data class Transaction(
    var id: Int? = null,
    val space: Space? = null,
    var parent: Transaction? = null,
    val type: TransactionType = TransactionType.EXPENSE,
    val kind: TransactionKind = TransactionKind.INSTANT,
    val category: Category,
    val comment: String,
    val amount: BigDecimal,
    val fees: BigDecimal = BigDecimal.ZERO,
    val date: LocalDate = LocalDate.now(),
    var isDeleted: Boolean = false,
    val isDone: Boolean = false,
    
    // Аудит
    @CreatedBy
    var createdBy: User? = null,
    @CreatedDate
    var createdAt: Instant? = null,
    @LastModifiedBy
    var updatedBy: User? = null,
    @LastModifiedDate
    var updatedAt: Instant? = null,
) {
    /**
     * The display name is a Russian label for showing to users, separate from the constant name.
     */
    enum class TransactionType(val displayName: String) {
        INCOME("Поступления"),
        EXPENSE("Расходы"),
        TRANSFER("Перевод")
    }
    
    /**
     * A new transaction is INSTANT unless PLANNING is passed explicitly.
     */
    enum class TransactionKind(val displayName: String) {
        PLANNING("Плановая"),
        INSTANT("Текущая")
    }
}
