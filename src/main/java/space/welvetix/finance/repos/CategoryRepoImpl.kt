/*
 * Keeps categories for each space in one table through a named-parameter JDBC template, and
 * soft-deletes them with an is_deleted flag rather than removing rows. Both finders filter out
 * flagged rows and share one row mapper, so a deleted category stops appearing without being
 * erased. Create and update write the caller's Category back out by name and return that same
 * instance. Create stores the generated id on it, while update leaves its timestamps as they were.
 */
package space.welvetix.finance.repos

import org.springframework.dao.DuplicateKeyException
import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Category

@Repository
class CategoryRepoImpl(private val jdbcTemplate: NamedParameterJdbcTemplate) : CategoryRepo {
    /**
     * created_at is read without a null check, so every row must have it, while a null updated_at
     * simply maps to null.
     */
    private fun categoryRowMapper(): RowMapper<Category> {
        return RowMapper { rs, _ ->
            Category(
                id = rs.getInt("id"),
                type = Category.CategoryType.valueOf(rs.getString("type")),
                name = rs.getString("name"),
                description = rs.getString("description"),
                icon = rs.getString("icon"),
                isDeleted = rs.getBoolean("is_deleted"),
                createdAt = rs.getTimestamp("created_at").toInstant(),
                updatedAt = rs.getTimestamp("updated_at")?.toInstant()
            )
        }
    }

    override fun findBySpaceId(spaceId: Int): List<Category> {
        // Returns an empty list when the space has no live categories, and the results are ordered
        // by id to keep listings stable.
        val query = "select * from finance.categories where space_id = :space_id and is_deleted = false order by id"
        return jdbcTemplate.query(query, mapOf("space_id" to spaceId), categoryRowMapper())
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): Category? {
        // The id must belong to the given space and the row must not be deleted, otherwise the
        // result is null.
        val query = "select * from finance.categories where space_id = :space_id and id = :id and is_deleted = false"
        return jdbcTemplate.query(query, mapOf("id" to id, "space_id" to spaceId), categoryRowMapper()).firstOrNull()
    }

    override fun create(category: Category, createdById: Int): Category {
        // The row must be new, and the database supplies the id through the returning clause.
        require(category.id == null) { "Category id must by null" }
        val query =
            "insert into finance.categories(space_id, type, name, description, icon, is_deleted, created_by_id) values (:space_id, :type, :name, :description, :icon, :isDeleted, :createdById) returning id"
        val params = mapOf(
            "space_id" to category.space!!.id,
            "type" to category.type.name,
            "name" to category.name,
            "description" to category.description,
            "icon" to category.icon,
            "isDeleted" to category.isDeleted,
            "createdById" to createdById
        )
        try {
            // Mutates the caller's object, so the returned Category and the argument are the same
            // instance, now carrying the new id.
            category.id = jdbcTemplate.queryForObject(query, params, Int::class.java)
        } catch (ex: DuplicateKeyException) {
            // A unique-key violation is turned into IllegalArgumentException, and the message
            // attributes it to a repeated name within one space.
            throw IllegalArgumentException(
                "You cannot create a category with similar name in one space",
                ex
            )
        }
        return category
    }

    override fun update(category: Category, updatedById: Int): Category {
        // Only rows that already exist can be updated, so the id must be present.
        require(category.id != null) { "Category cannot be null" }
        val query =
            "update finance.categories set type=:type, name=:name, description=:description, icon=:icon, is_deleted=:isDeleted , updated_by_id = :updatedById, updated_at = now() where id = :id"
        val params = mapOf(
            "id" to category.id,
            "type" to category.type.name,
            "name" to category.name,
            "description" to category.description,
            "icon" to category.icon,
            "isDeleted" to category.isDeleted,
            "updatedById" to updatedById
        )
        // The affected row count is ignored, so an unknown id changes nothing and still returns
        // the category.
        jdbcTemplate.update(query, params)
        return category
    }

    override fun delete(categoryId: Int) {
        // Only sets the flag and leaves the row and its updated_at in place, so the finders above
        // skip it from then on.
        val query = "update finance.categories set is_deleted=:isDeleted where id = :id"
        val params = mapOf(
            "id" to categoryId,
            "isDeleted" to true
        )
        jdbcTemplate.update(query, params)
    }
}
