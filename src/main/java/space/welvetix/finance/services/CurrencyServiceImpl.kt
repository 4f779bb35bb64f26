/*
 * Implements CurrencyService as thin calls into CurrencyRepo, keyed by currency code; a lookup by
 * code throws NotFoundException when nothing matches.
 */
package space.welvetix.finance.services

import java.math.BigDecimal
import java.time.LocalDate

import org.springframework.stereotype.Service

import space.welvetix.finance.dtos.CurrencyDTO
import space.welvetix.finance.models.Currency
import space.welvetix.finance.models.CurrencyRate
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.repos.CurrencyRepo

@Service
class CurrencyServiceImpl(private val currencyRepo: CurrencyRepo) : CurrencyService {
    override fun getCurrencies(): List<Currency> {
        return currencyRepo.findAll()
    }

    override fun getCurrency(currencyCode: String): Currency {
        return currencyRepo.findByCode(currencyCode) ?: throw NotFoundException("Currency code $currencyCode not found")
    }

    /**
     * There is no existence check here, so a duplicate code is left to the repository's save.
     */
    override fun createCurrency(currency: CurrencyDTO): Currency {
        val newCurrency = Currency(
            code = currency.code,
            name = currency.name,
            symbol = currency.symbol
        )
        return currencyRepo.save(newCurrency)
    }

    override fun updateCurrency(currency: CurrencyDTO): Currency {
        // This is an existence check only, so updating an unknown code fails with
        // NotFoundException; the method returns the object it built, not anything read back from
        // the repository.
        getCurrency(currency.code)
        val updatedCurrency = Currency(
            code = currency.code,
            name = currency.name,
            symbol = currency.symbol
        )
        currencyRepo.update(updatedCurrency)
        return updatedCurrency
    }

    override fun deleteCurrency(currencyCode: String) {
        return currencyRepo.delete(currencyCode)
    }

    /**
     * Builds a rate with zero value and today's date for an existing currency; nothing here saves
     * it.
     */
    override fun createCurrencyRate(currencyCode: String): CurrencyRate {
        print("createCurrencyRate")
        val currency = getCurrency(currencyCode)
        return CurrencyRate(
            currency = currency,
            rate = BigDecimal.ZERO,
            date = LocalDate.now()
        )
    }


}
