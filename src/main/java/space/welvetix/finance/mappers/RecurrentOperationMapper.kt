/*
 * Converts a RecurrentOperation into its DTO, nesting the category through CategoryMapper and the
 * creator through UserMapper.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.RecurrentOperationDTO
import space.welvetix.finance.models.RecurrentOperation

object RecurrentOperationMapper {

    fun RecurrentOperation.toDto(): RecurrentOperationDTO {
        // A null id throws IllegalArgumentException, but a null createdAt throws
        // NullPointerException. A category without an id fails inside CategoryMapper.
        return RecurrentOperationDTO(
            id = this.id ?: throw IllegalArgumentException("id is null"),
            category = with(CategoryMapper) { this@toDto.category.toDto() },
            name = this.name,
            amount = this.amount,
            date = this.date,
            createdBy = this.createdBy?.let { u -> with(UserMapper) { u.toDto() } },
            createdAt = this.createdAt ?: throw NullPointerException("created at")
        )
    }
}
