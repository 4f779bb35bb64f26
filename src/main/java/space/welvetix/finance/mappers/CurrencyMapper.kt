/*
 * Copies code, name and symbol from a Currency into a CurrencyDTO, with no checks.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.CurrencyDTO
import space.welvetix.finance.models.Currency

object CurrencyMapper {

    fun Currency.toDto(): CurrencyDTO {
        return CurrencyDTO(
            code = this.code,
            name = this.name,
            symbol = this.symbol
        )
    }
}
