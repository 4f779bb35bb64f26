/*
 * Serves transactions nested under a space at /spaces/{spaceId}/transactions, handing every
 * request to TransactionService together with the spaceId taken from the URL. Entities come back
 * as TransactionDTO through the TransactionMapper toDto extension. Create and update reply with
 * the returned id wrapped in a one-key map, and any exception the service throws goes on to the
 * global handler.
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
import space.welvetix.finance.dtos.TransactionDTO
import space.welvetix.finance.mappers.TransactionMapper.toDto
import space.welvetix.finance.services.TransactionService

@RestController
@RequestMapping("/spaces/{spaceId}/transactions")
@SecurityScheme(type = SecuritySchemeType.HTTP, name = "bearerAuth", scheme = "bearer", bearerFormat = "JWT")
class TransactionController(private val transactionService: TransactionService) {

    @GetMapping
    fun getTransactions(@PathVariable spaceId: Int): List<TransactionDTO> {
        // The list endpoint reads no query parameters, so each call builds a fresh default
        // TransactionsFilter and always passes the fixed arguments "date" and "DESC"; changing the
        // order means changing these literals.
        return transactionService.getTransactions(spaceId, TransactionService.TransactionsFilter(), "date", "DESC")
            .map { transaction -> transaction.toDto() }
    }

    @GetMapping("/{transactionId}")
    fun getTransaction(@PathVariable spaceId: Int, @PathVariable transactionId: Int): TransactionDTO {
        return transactionService.getTransaction(spaceId, transactionId).toDto()
    }

    @PostMapping
    fun createTransaction(
        @PathVariable spaceId: Int,
        @RequestBody transactionDTO: TransactionDTO.CreateTransactionDTO
    ): Map<String, Int> {
        return mapOf("id" to transactionService.createTransaction(spaceId, transactionDTO))
    }

    @PutMapping("/{transactionId}")
    fun updateTransaction(
        @PathVariable spaceId: Int,
        @PathVariable transactionId: Int,
        @RequestBody transactionDTO: TransactionDTO.UpdateTransactionDTO
    ): Map<String, Int> {
        // The response holds whatever id the service returns, not simply the transactionId from
        // the path.
        return mapOf("id" to transactionService.updateTransaction(spaceId, transactionId, transactionDTO))
    }

    @DeleteMapping("/{transactionId}")
    fun deleteTransaction(@PathVariable spaceId: Int, @PathVariable transactionId: Int) {
        transactionService.deleteTransaction(spaceId, transactionId)
    }
}
