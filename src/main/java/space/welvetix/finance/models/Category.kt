/*
 * Describes an income or expense category that may belong to a Space, carries a deletion flag, and
 * has fields for who created or last changed it and when, marked by Spring Data's auditing
 * annotations.
 */
package space.welvetix.finance.models

import java.time.Instant

import org.springframework.data.annotation.CreatedBy
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedBy
import org.springframework.data.annotation.LastModifiedDate

/**
 * Only id, isDeleted and the four audit fields are var, so they can be set after construction; the
 * rest stay fixed once built.
 */
data class Category(
    var id: Int? = null,
    val space: Space? = null,
    val type: CategoryType,
    val name: String,
    val description: String,
    val icon: String,
    var isDeleted: Boolean = false,

    @CreatedBy
    var createdBy: User? = null,

    @CreatedDate
    var createdAt: Instant? = null,

    @LastModifiedBy
    var updatedBy: User? = null,

    @LastModifiedDate
    var updatedAt: Instant? = null
) {
    /**
     * A reduced form holding only id, type, name and icon, without space, description, deletion
     * flag or audit data.
     */
    data class CategoryEtalon(
        var id: Int? = null,
        val type: CategoryType,
        val name: String,
        val icon: String
    )

    /**
     * displayName holds the Russian label shown for each type.
     */
    enum class CategoryType(val displayName: String) {
        INCOME("Поступления"),
        EXPENSE("Расходы")
    }
}
