/*
 * Stores reference currencies in a single table keyed by code, running plain SQL through a
 * named-parameter JDBC template. One row mapper turns the code, name and symbol columns into a
 * Currency for both reads. The writes bind those same three fields by name and ignore how many
 * rows they affected.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Currency

@Repository
class CurrencyRepoImpl(
    private val jdbcTemplate: NamedParameterJdbcTemplate
) : CurrencyRepo {

    private fun currencyRowMapper() = RowMapper { rs, _ ->
        Currency(
            code = rs.getString("code"),
            name = rs.getString("name"),
            symbol = rs.getString("symbol")
        )
    }

    override fun findAll(): List<Currency> {
        val sql = "SELECT * FROM finance.currencies_ref"
        return jdbcTemplate.query(sql, currencyRowMapper())
    }

    override fun findByCode(code: String): Currency? {
        val sql = "SELECT * FROM finance.currencies_ref WHERE code = :code"
        // Returns null when no row has this code, and otherwise the first row returned.
        return jdbcTemplate.query(sql, mapOf("code" to code), currencyRowMapper()).firstOrNull()
    }

    override fun save(currency: Currency): Currency {
        // The caller supplies the code, and the same instance is returned unchanged.
        val sql = "insert into finance.currencies_ref (code, name, symbol) values (:code, :name, :symbol)"
        val params = mapOf(
            "code" to currency.code,
            "name" to currency.name,
            "symbol" to currency.symbol
        )
        jdbcTemplate.update(sql, params)
        return currency
    }

    override fun update(currency: Currency) {
        // Only name and symbol change, because the code is the key, and an unknown code updates
        // nothing without raising an error.
        val sql = "update finance.currencies_ref set name=:name, symbol=:symbol where code = :code"
        val params = mapOf(
            "name" to currency.name,
            "symbol" to currency.symbol,
            "code" to currency.code
        )
        jdbcTemplate.update(sql, params)
    }

    override fun delete(currencyCode: String) {
        // Removes the row outright, unlike categories, and a missing code is silently ignored.
        val sql = "delete from finance.currencies_ref where code = :code"
        val params = mapOf("code" to currencyCode)
        jdbcTemplate.update(sql, params)
    }
}
