/*
 * Converts a Category into a CategoryDTO, passing user fields through UserMapper. Callers bring
 * the extension into scope with with(CategoryMapper).
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.CategoryDTO
import space.welvetix.finance.models.Category

object CategoryMapper {

    /**
     * A null id throws IllegalArgumentException, while a missing createdBy or updatedBy simply
     * stays null.
     */
    fun Category.toDto() =
        CategoryDTO(
            id = this.id ?: throw IllegalArgumentException("category id is not set"),
            type = type,
            name = name,
            description = description,
            icon = icon,
            createdBy = createdBy?.let { with(UserMapper) { it.toDto() } },
            createdAt = createdAt,
            updatedBy = updatedBy?.let { with(UserMapper) { it.toDto() } },
            updatedAt = updatedAt,
        )
}
