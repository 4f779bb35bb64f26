/*
 * Reads and writes finance transactions through named-parameter JDBC. Both finders join each
 * transaction with its category and creating user, give every column a t_, c_ or u_ alias, and
 * pass each row to one shared row mapper, which also fetches the parent by calling
 * findBySpaceIdAndId again. Reads skip rows whose is_deleted flag is set, and delete only sets
 * that flag, so a deleted transaction drops out of reads but stays in the table. create writes the
 * generated id back into the passed object.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Category
import space.welvetix.finance.models.Transaction
import space.welvetix.finance.models.User

@Repository
class TransactionRepoImpl(
    private val jdbcTemplate: NamedParameterJdbcTemplate,
) : TransactionRepo {
    /**
     * Builds a Transaction from one joined row, so the column names must match the aliases in both
     * finder queries. Each mapped row runs one more query for its parent, and the parent's row
     * runs its own, so a chain of n parents costs n further queries.
     */
    private fun transactionRowMapper() = RowMapper { rs, _ ->
        val id = rs.getInt("t_id")

        // the parent transaction is loaded with a separate query
        val parent = findBySpaceIdAndId(rs.getInt("t_space_id"), rs.getInt("t_parent_id"))

        // valueOf throws IllegalArgumentException unless the stored text is exactly an enum
        // constant name, which is the form create and update write.
        val type = Transaction.TransactionType.valueOf(rs.getString("t_type"))
        val kind = Transaction.TransactionKind.valueOf(rs.getString("t_kind"))
        val category = Category(
            rs.getInt("c_id"),
            null,
            Category.CategoryType.valueOf(rs.getString("c_type")),
            rs.getString("c_name"),
            rs.getString("c_description"),
            rs.getString("c_icon"),
            rs.getBoolean("c_is_deleted"),
            createdAt = rs.getTimestamp("c_created_at").toInstant(),
            updatedAt = rs.getTimestamp("c_updated_at").toInstant(),
        )
        val comment = rs.getString("t_comment")
        val amount = rs.getBigDecimal("t_amount")
        val fees = rs.getBigDecimal("t_fees")
        // getDate and getTimestamp return null for SQL NULL, so a NULL date, created_at or
        // updated_at in either table makes the conversion throw.
        val date = rs.getDate("t_date").toLocalDate()
        val isDeleted = rs.getBoolean("t_is_deleted")
        val isDone = rs.getBoolean("t_is_done")
        val author = User(
            rs.getInt("u_id"),
            rs.getString("u_username"),
            rs.getString("u_first_name"),
        )
        val createdAt = rs.getTimestamp("t_created_at").toInstant()
        val updatedAt = rs.getTimestamp("t_updated_at").toInstant()

        Transaction(
            id = id,
            parent = parent,
            type = type,
            kind = kind,
            category = category,
            comment = comment,
            amount = amount,
            fees = fees,
            date = date,
            isDeleted = isDeleted,
            isDone = isDone,
            createdBy = author,
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }

    override fun findAllBySpaceId(spaceId: Int): List<Transaction> {
        // The prefixed aliases keep same-named columns such as id, type and is_deleted from the
        // three tables apart. The inner joins drop any transaction whose category or creator row
        // is absent, and results come oldest date first.
        val sql = """
            SELECT 
                t.id AS t_id,
                t.parent_id AS t_parent_id,
                t.space_id AS t_space_id,
                t.type AS t_type,
                t.kind AS t_kind,
                t.comment AS t_comment,
                t.amount AS t_amount,
                t.fees AS t_fees,
                t.date AS t_date,
                t.is_deleted AS t_is_deleted,
                t.is_done AS t_is_done,
                t.created_at AS t_created_at,
                t.updated_at AS t_updated_at,
                c.id AS c_id,
                c.type AS c_type,
                c.name AS c_name,
                c.description AS c_description,
                c.icon AS c_icon,
                c.is_deleted AS c_is_deleted,
                c.created_at AS c_created_at,
                c.updated_at AS c_updated_at,
                u.id AS u_id,
                u.username AS u_username,
                u.first_name AS u_first_name
                
            FROM finance.transactions t
            JOIN finance.categories c ON t.category_id = c.id
            JOIN finance.users u ON u.id = t.created_by_id
            WHERE t.space_id = :spaceId and t.is_deleted = false
            ORDER BY t.date 
        """.trimIndent()

        val params = mapOf("spaceId" to spaceId)
        return jdbcTemplate.query(sql, params, transactionRowMapper())
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): Transaction? {
        val sql = """
SELECT
                t.id AS t_id,
        t.parent_id AS t_parent_id,
        t.space_id AS t_space_id,
        t.type AS t_type,
        t.kind AS t_kind,
        t.comment AS t_comment,
        t.amount AS t_amount,
        t.fees AS t_fees,
        t.date AS t_date,
        t.is_deleted AS t_is_deleted,
        t.is_done AS t_is_done,
        t.created_at AS t_created_at,
        t.updated_at AS t_updated_at,
        c.id AS c_id,
        c.type AS c_type,
        c.name AS c_name,
        c.description AS c_description,
        c.icon AS c_icon,
        c.is_deleted AS c_is_deleted,
        c.created_at AS c_created_at,
        c.updated_at AS c_updated_at,
        u.id AS u_id,
        u.username AS u_username,
        u.first_name AS u_first_name
        FROM finance.transactions t
            JOIN finance.categories c ON t.category_id = c.id
            JOIN finance.users u ON u.id = t.created_by_id
        WHERE t.space_id = :spaceId and t.id = :id  and t.is_deleted = false
        """.trimIndent()

        val params = mapOf("spaceId" to spaceId, "id" to id)
        // This is the same select as findAllBySpaceId, narrowed to one id. Requiring the space id
        // means an id from another space yields null, as a deleted or missing row does.
        return jdbcTemplate.query(sql, params, transactionRowMapper()).firstOrNull()
    }

    /**
     * transaction.space must be set, or the !! throws NullPointerException before any SQL runs.
     * userId, not createdBy, becomes created_by_id, and parentId is null when there is no parent.
     */
    override fun create(transaction: Transaction, userId: Int): Int {
        val sql = """
            INSERT INTO finance.transactions (space_id, parent_id, type, kind, category_id, comment, amount, fees, date, is_deleted, is_done, created_by_id) VALUES (
            :spaceId,
            :parentId,
            :type,
            :kind,
            :categoryId,
            :comment,
            :amount,
            :fees,
            :date,
            :is_deleted,
            :is_done,
            :createdById)
            returning id
        """.trimIndent()

        val params = mapOf(
            "spaceId" to transaction.space!!.id,
            "parentId" to transaction.parent?.id,
            "type" to transaction.type.name,
            "kind" to transaction.kind.name,
            "categoryId" to transaction.category.id,
            "comment" to transaction.comment,
            "amount" to transaction.amount,
            "fees" to transaction.fees,
            "date" to transaction.date,
            "is_deleted" to transaction.isDeleted,
            "is_done" to transaction.isDone,
            "createdById" to userId,
        )
        // RETURNING id makes the insert yield a single row holding the generated key, which is
        // then stored in the passed transaction.
        val createdTxId = jdbcTemplate.queryForObject(sql, params, Int::class.java)
        transaction.id = createdTxId
        return createdTxId!!
    }

    /**
     * Overwrites the editable columns of the row with this id, leaving space, parent, author and
     * the deleted flag unchanged. The id must be set, or the !! throws. The affected row count is
     * discarded, so an id with no matching row still returns normally.
     */
    override fun update(transaction: Transaction): Int {
        val sql = """
            UPDATE finance.transactions
            set type = :type,
            kind = :kind,
            category_id = :categoryId,
            comment = :comment,
            amount = :amount,
            fees = :fees,
            is_done = :is_done,
            date = :date
            where id = :id
        """.trimIndent()

        val params = mapOf(
            "id" to transaction.id,
            "type" to transaction.type.name,
            "kind" to transaction.kind.name,
            "categoryId" to transaction.category.id,
            "comment" to transaction.comment,
            "amount" to transaction.amount,
            "fees" to transaction.fees,
            "date" to transaction.date,
            "is_done" to transaction.isDone,
        )
        jdbcTemplate.update(sql, params)
        return transaction.id!!
    }

    /**
     * This is a soft delete: the row keeps its data with is_deleted true, which both finders
     * exclude.
     */
    override fun delete(transactionId: Int) {
        val sql = "update finance.transactions set is_deleted = true where id = :id"
        val params = mapOf("id" to transactionId)
        jdbcTemplate.update(sql, params)
    }

}
