/*
 * Immutable value holders for goals: a full read view with nested components, transactions and
 * audit users, plus two input shapes that share five editable fields.
 */
package space.welvetix.finance.dtos

import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import space.welvetix.finance.models.Goal
import space.welvetix.finance.models.Transaction

/**
 * updatedBy and updatedAt default to null, so they may be omitted.
 */
data class GoalDTO(
    val id: Int,
    val type: Goal.GoalType,
    val name: String,
    val description: String? = null,
    val amount: BigDecimal,
    val date: LocalDate,
    val components: List<Goal.GoalComponent>,
    val transactions: List<Transaction>,
    val createdBy: UserDTO,
    val createdAt: Instant,
    val updatedBy: UserDTO? = null,
    val updatedAt: Instant? = null
) {
    /**
     * Has no id or audit fields, and description has no default, so callers must pass null
     * explicitly.
     */
    data class CreateGoalDTO(
        val type: Goal.GoalType,
        val name: String,
        val description: String?,
        val amount: BigDecimal,
        val date: LocalDate
    )

    data class UpdateGoalDTO(
        val type: Goal.GoalType,
        val name: String,
        val description: String?,
        val amount: BigDecimal,
        val date: LocalDate
    )
}
