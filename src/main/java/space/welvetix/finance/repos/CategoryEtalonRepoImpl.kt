/*
 * Reads every row of the reference category table through a named-parameter JDBC template and
 * turns each row into a Category that has no id.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Category

@Repository
class CategoryEtalonRepoImpl(
    private val jdbcTemplate: NamedParameterJdbcTemplate
) : CategoryEtalonRepo {
    /**
     * Maps only type, name, description and icon, and valueOf throws IllegalArgumentException when
     * a stored type matches no CategoryType name, which fails the whole query.
     */
    private val rowMapper = RowMapper<Category> { rs, _ ->
        Category(
            type = Category.CategoryType.valueOf(rs.getString("type")),
            name = rs.getString("name"),
            description = rs.getString("description"),
            icon = rs.getString("icon")
        )
    }

    override fun findAll(): List<Category> {
        // There is no filter and no ordering, so rows come back in whatever order the database
        // returns them.
        val sql = "select * from finance.categories_etalon"
        return jdbcTemplate.query(sql, rowMapper)
    }
}
