/*
 * Holds a currency's code, name and symbol as one immutable value.
 */
package space.welvetix.finance.dtos

data class CurrencyDTO(
    val code: String,
    val name: String,
    val symbol: String
)
