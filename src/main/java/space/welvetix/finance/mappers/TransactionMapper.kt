/*
 * Maps a Transaction to a TransactionDTO, reducing the parent to its id and converting the
 * category and users through their mappers.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.TransactionDTO
import space.welvetix.finance.models.Transaction

object TransactionMapper {

    fun Transaction.toDto(): TransactionDTO {
        // Only createdBy is mandatory and throws IllegalStateException when null. A missing parent
        // gives a null parentId.
        return TransactionDTO(
            id = this.id,
            parentId = this.parent?.id,
            type = type,
            kind = kind,
            category = with(CategoryMapper) { this@toDto.category.toDto() },
            comment = comment,
            amount = amount,
            fees = fees,
            date = date,
            isDone = isDone,
            createdBy = this.createdBy?.let { with(UserMapper) { it.toDto() } } ?: throw IllegalStateException("created by null"),
            updatedBy = updatedBy?.let { with(UserMapper) { it.toDto() } }
        )
    }
}
