/*
 * Declares category lookups scoped to a space, along with create, update and delete, taking the
 * acting user's id for create and update.
 */
package space.welvetix.finance.repos

import space.welvetix.finance.models.Category

interface CategoryRepo {
    fun findBySpaceId(spaceId: Int): List<Category>
    fun findBySpaceIdAndId(spaceId: Int, id: Int): Category?
    fun create(category: Category, createdById: Int): Category
    fun update(category: Category, updatedById: Int): Category
    fun delete(categoryId: Int)
}
