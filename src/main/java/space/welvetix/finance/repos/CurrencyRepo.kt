/*
 * Declares the lookup and upkeep of reference currencies, keyed by their code.
 */
package space.welvetix.finance.repos

import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Currency

@Repository
interface CurrencyRepo {
    fun findAll(): List<Currency>
    fun findByCode(code: String): Currency?
    fun save(currency: Currency): Currency
    fun update(currency: Currency)
    fun delete(currencyCode: String)
}
