/*
 * Contract for reading and maintaining currencies by their code, and for producing a rate record
 * for a given currency.
 */
package space.welvetix.finance.services

import space.welvetix.finance.dtos.CurrencyDTO
import space.welvetix.finance.models.Currency
import space.welvetix.finance.models.CurrencyRate

interface CurrencyService {
    fun getCurrencies(): List<Currency>
    fun getCurrency(currencyCode: String): Currency

    fun createCurrency(currency: CurrencyDTO): Currency

    fun updateCurrency(currency: CurrencyDTO): Currency

    fun deleteCurrency(currencyCode: String)

    fun createCurrencyRate(currencyCode: String): CurrencyRate
}
