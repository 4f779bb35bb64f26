/*
 * Models a savings goal within a space: a target amount due by a date, optional components, and
 * the transactions counted toward it, with the four audit fields filled by Spring Data auditing
 * annotations.
 */
package space.welvetix.finance.models

import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import org.springframework.data.annotation.CreatedBy
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedBy
import org.springframework.data.annotation.LastModifiedDate

data class Goal (
    var id: Int? = null,
    val space: Space? = null,
    val type: GoalType,
    val name: String,
    val description: String? = null,
    val amount: BigDecimal,
    val components: List<GoalComponent> = listOf(),
    val transactions: List<Transaction> = listOf(),
    val untilDate: LocalDate,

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
     * Summed once at construction from zero, so no transactions give 0 and amounts 100 and 50 give
     * 150; declared outside the constructor, it is excluded from equals, hashCode, toString and
     * copy.
     */
    var currentAmount: BigDecimal = transactions.stream().map{ t -> t.amount }.reduce(BigDecimal.ZERO) {acc, next -> acc.add(next)}

    /**
     * The date defaults to the day the component is constructed.
     */
    data class GoalComponent(
        val id: Int? = null,
        val name: String,
        val amount: BigDecimal,
        val isDone: Boolean = false,
        val date: LocalDate = LocalDate.now()
    )

    enum class GoalType(val displayName: String, val icon: String) {
        AUTO("Авто", "🏎️"),
        VACATION("Отпуск", "🏖️"),
        GOODS("Покупка", "🛍️"),
        OTHER("Прочее", "💸")
    }
}
