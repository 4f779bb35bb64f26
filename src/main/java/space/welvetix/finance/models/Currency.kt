/*
 * Describes a currency by its code, name and display symbol, all read-only.
 */
package space.welvetix.finance.models

data class Currency(
    val code: String,
    val name: String,
    val symbol: String
)
