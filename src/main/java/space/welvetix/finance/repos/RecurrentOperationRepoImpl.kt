/*
 * Implements RecurrentOperationRepo with named-parameter SQL over finance.recurrent_operations.
 * Reads join each operation to its space, the space owner, the category and the creating user.
 * Both selects alias columns with r_, s_, su_ and c_ prefixes that the shared row mapper reads by
 * name, so the aliases and the mapper must change together. Inserts return the generated id
 * through a returning clause, and update and delete select the row by operation id only.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository

import space.welvetix.finance.models.Category
import space.welvetix.finance.models.RecurrentOperation
import space.welvetix.finance.models.Space
import space.welvetix.finance.models.User

@Repository
class RecurrentOperationRepoImpl(private val jdbcTemplate: NamedParameterJdbcTemplate) : RecurrentOperationRepo {

    /**
     * Builds a fresh mapper on each call. The space is filled in with its owner but an empty
     * participant set, and the category gets no space of its own. Category.CategoryType.valueOf
     * requires the stored c_type text to match an enum constant name, and r_date is read as an
     * integer.
     */
    private fun operationRowMapper(): RowMapper<RecurrentOperation> {
        return RowMapper { rs, _ ->
            RecurrentOperation(
                id = rs.getInt("r_id"),
                space = Space(
                    id = rs.getInt("r_space_id"),
                    name = rs.getString("s_name"),
                    owner = User(
                        id = rs.getInt("s_owner_id"),
                        username = rs.getString("su_username"),
                        firstName = rs.getString("su_first_name")
                    ),
                    participants = setOf()
                ),
                category = Category(
                    id = rs.getInt("r_category_id"),
                    space = null,
                    type = Category.CategoryType.valueOf(rs.getString("c_type")),
                    name = rs.getString("c_name"),
                    description = rs.getString("c_description"),
                    icon = rs.getString("c_icon")
                ),
                name = rs.getString("r_name"),
                amount = rs.getBigDecimal("r_amount"),
                date = rs.getInt("r_date"),
                createdBy = User(
                    id = rs.getInt("r_created_by_id"),
                    username = rs.getString("r_created_by_username"),
                    firstName = rs.getString("r_created_by_first_name")
                ),
                createdAt = rs.getTimestamp("r_created_at").toInstant()
            )

        }
    }

    /**
     * Every join is an inner join, so an operation whose space, space owner, category or creator
     * row is missing is left out. Results are sorted by the integer date column in ascending
     * order.
     */
    override fun findAllBySpaceId(spaceId: Int): List<RecurrentOperation> {
        val sql = """ 
 select 
 ro.id as r_id,
 ro.space_id AS r_space_id,
 s.name AS s_name,
 s.owner_id as s_owner_id,
 su.username as su_username,
 su.first_name AS su_first_name,
 ro.category_id as r_category_id,
 c.type AS c_type,
 c.name AS c_name,
 c.description AS c_description,
 c.icon AS c_icon,
 ro.name AS r_name,
 ro.amount AS r_amount,
 ro.date AS r_date,
 ro.created_by_id as r_created_by_id,
r_created_by.username as r_created_by_username,
r_created_by.first_name as r_created_by_first_name,
ro.created_at as r_created_at
 from finance.recurrent_operations ro
 join finance.spaces s on ro.space_id = s.id 
 join finance.users su on s.owner_id = su.id
 join finance.categories c on ro.category_id = c.id
 join finance.users r_created_by on ro.created_by_id = r_created_by.id
 where ro.space_id = :spaceId
 order by ro.date""".trimIndent()
        val params = mapOf("spaceId" to spaceId)
        return jdbcTemplate.query(sql, params, operationRowMapper())
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): RecurrentOperation? {
        val sql = """ 
 select 
 ro.id as r_id,
 ro.space_id AS r_space_id,
 s.name AS s_name,
 s.owner_id as s_owner_id,
 su.username as su_username,
 su.first_name AS su_first_name,
 ro.category_id as r_category_id,
 c.type AS c_type,
 c.name AS c_name,
 c.description AS c_description,
 c.icon AS c_icon,
 ro.name AS r_name,
 ro.amount AS r_amount,
 ro.date AS r_date,
 ro.created_by_id as r_created_by_id,
r_created_by.username as r_created_by_username,
r_created_by.first_name as r_created_by_first_name,
ro.created_at as r_created_at
 from finance.recurrent_operations ro
 join finance.spaces s on ro.space_id = s.id 
 join finance.users su on s.owner_id = su.id
 join finance.categories c on ro.category_id = c.id
 join finance.users r_created_by on ro.created_by_id = r_created_by.id
 where ro.space_id = :spaceId and ro.id = :id""".trimIndent()
        val params = mapOf(
            "spaceId" to spaceId,
            "id" to id
        )
        // Returns the single match, or null when the id is missing or exists under another space.
        return jdbcTemplate.query(sql, params, operationRowMapper()).firstOrNull()
    }

    override fun create(operation: RecurrentOperation, createdById: Int): Int {
        val sql = """ 
insert into finance.recurrent_operations (
space_id,
 category_id, 
 name,
 amount,
 date,
 created_by_id)
 values (
 :spaceId,
 :categoryId,
 :name,
 :amount,
 :date,
 :created_by
 )
 returning id""".trimIndent()
        // Map keys must match the placeholders exactly, including created_by for the created_by_id
        // column. The space and category are stored by id only.
        val params = mapOf(
            "spaceId" to operation.space.id,
            "categoryId" to operation.category.id,
            "name" to operation.name,
            "amount" to operation.amount,
            "date" to operation.date,
            "created_by" to createdById
        )
        // The returning clause gives one row; the non-null assertion turns a null id into an
        // exception.
        return jdbcTemplate.queryForObject(sql, params, Int::class.java)!!
    }

    /**
     * The space column is not rewritten, so an operation cannot be moved between spaces here.
     * updated_at takes the database clock, and the row is chosen by operation.id alone.
     */
    override fun update(operation: RecurrentOperation, updatedById: Int) {
        val sql = """
update finance.recurrent_operations set
category_id = :categoryId,
name = :name,
amount = :amount,
date = :date,
updated_by_id = :updatedBy,
updated_at = now()
where id = :id""".trimIndent()
        val params = mapOf(
            "categoryId" to operation.category.id,
            "name" to operation.name,
            "amount" to operation.amount,
            "date" to operation.date,
            "updatedBy" to updatedById,
            "id" to operation.id
        )
        jdbcTemplate.update(sql, params)
    }

    /**
     * Removes the row with this id whatever space it belongs to; an unknown id deletes nothing.
     */
    override fun delete(id: Int) {
        val sql = """
delete from finance.recurrent_operations
where id = :id""".trimIndent()
        val params = mapOf("id" to id)
        jdbcTemplate.update(sql, params)
    }
}
