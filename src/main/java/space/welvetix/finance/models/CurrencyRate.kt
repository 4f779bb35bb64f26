package space.welvetix.finance.models

import java.math.BigDecimal
import java.time.LocalDate

/**
 * Holds one currency's rate on one date; BigDecimal keeps the rate exact, and id is a nullable
 * var.
 */
data class CurrencyRate(
    var id: Int? = null,
    val currency: Currency,
    val rate: BigDecimal,
    val date: LocalDate
)
