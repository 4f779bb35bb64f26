/*
 * Provides currency reference data under /references/currencies, keyed by a string currency code.
 * Each handler calls CurrencyService and converts the results with the currency mapper. The same
 * CurrencyDTO type serves as both request body and response. The class also registers an OpenAPI
 * HTTP bearer scheme named bearerAuth in JWT format.
 */
package space.welvetix.finance.api

import io.swagger.v3.oas.annotations.enums.SecuritySchemeType
import io.swagger.v3.oas.annotations.security.SecurityScheme
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.CurrencyDTO
import space.welvetix.finance.mappers.CurrencyMapper.toDto
import space.welvetix.finance.services.CurrencyService

@RestController
@RequestMapping("/references")
@SecurityScheme(
    type = SecuritySchemeType.HTTP,
    name = "bearerAuth",
    scheme = "bearer",
    bearerFormat = "JWT"
)
class ReferenceController(
    private val currencyService: CurrencyService,
) {
    @GetMapping("/currencies")
    fun getCurrencies(): List<CurrencyDTO> {
        return currencyService.getCurrencies().map { it.toDto() }
    }

    @GetMapping("/currencies/{currencyCode}")
    fun getCurrency(@PathVariable currencyCode: String): CurrencyDTO {
        return currencyService.getCurrency(currencyCode).toDto()
    }

    @PostMapping("/currencies")
    fun createCurrency(@RequestBody currencyDTO: CurrencyDTO): CurrencyDTO {
        return currencyService.createCurrency(currencyDTO).toDto()
    }

    @PutMapping("/currencies/{currencyCode}")
    fun updateCurrency(@PathVariable currencyCode: String, @RequestBody currencyDTO: CurrencyDTO): CurrencyDTO {
        // copy(code = currencyCode) makes the path code override any code in the body, so a body
        // coded X sent to /currencies/Y updates Y.
        return currencyService.updateCurrency(currencyDTO.copy(code = currencyCode)).toDto()
    }

    @DeleteMapping("/currencies/{currencyCode}")
    fun deleteCurrency(@PathVariable currencyCode: String) {
        // Deletion takes only the code from the path; no body is read.
        currencyService.deleteCurrency(currencyCode)
    }
}
