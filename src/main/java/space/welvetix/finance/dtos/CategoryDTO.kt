/*
 * Holds category data as immutable values: the outer class adds an id and audit fields, while the
 * nested classes carry only the four editable fields.
 */
package space.welvetix.finance.dtos

import java.time.Instant

import space.welvetix.finance.models.Category

data class CategoryDTO(
    val id: Int,
    val type: Category.CategoryType,
    val name: String,
    val description: String,
    val icon: String,
    val createdBy: UserDTO? = null,
    val createdAt: Instant? = null,
    val updatedBy: UserDTO? = null,
    val updatedAt: Instant? = null
) {
    data class CreateCategoryDTO(
        val type: Category.CategoryType,
        val name: String,
        val description: String,
        val icon: String,
    )
    data class UpdateCategoryDTO(
        val type: Category.CategoryType,
        val name: String,
        val description: String,
        val icon: String,
    )
}
