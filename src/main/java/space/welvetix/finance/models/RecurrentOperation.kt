/*
 * Holds a recurring money operation tied to one space and category. Its creator and creation-time
 * fields are nullable and marked for Spring Data auditing to fill.
 */
package space.welvetix.finance.models

import java.math.BigDecimal
import java.time.Instant
import org.springframework.data.annotation.CreatedBy
import org.springframework.data.annotation.CreatedDate

data class RecurrentOperation(
    var id: Int? = null,
    val space: Space,
    val category: Category,
    val name: String,
    val amount: BigDecimal,
    val date: Int, // день месяца
    @CreatedBy
    var createdBy: User? = null,
    @CreatedDate
    var createdAt: Instant? = null,
)
