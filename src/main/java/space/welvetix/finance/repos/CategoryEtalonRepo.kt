/*
 * Declares a read-only source for the reference set of categories.
 */
package space.welvetix.finance.repos

import space.welvetix.finance.models.Category

interface CategoryEtalonRepo {
    fun findAll(): List<Category>
}
