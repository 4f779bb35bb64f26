/*
 * Contract for managing categories inside a space, including seeding a space with the template
 * categories; every method takes the space id that scopes it.
 */
package space.welvetix.finance.services

import space.welvetix.finance.dtos.CategoryDTO
import space.welvetix.finance.models.Category

interface CategoryService {
    fun getCategories(spaceId: Int): List<Category>
    fun getCategory(spaceId: Int, id: Int): Category
    fun createCategory(spaceId: Int, category: CategoryDTO.CreateCategoryDTO): Category
    fun createEtalonCategoriesForSpace(spaceId: Int): List<Category>
    fun updateCategory(spaceId: Int,categoryId: Int, category: CategoryDTO.UpdateCategoryDTO): Category
    fun deleteCategory(spaceId: Int,id: Int)
}
