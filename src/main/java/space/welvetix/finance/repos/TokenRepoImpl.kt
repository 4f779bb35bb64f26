/*
 * Stores tokens in finance.tokens and rebuilds them with their user. Reads map each row through
 * tokenRowMapper, which loads the user through UserRepo. No method removes rows: delete and the
 * expiry sweep set the status to REVOKED, either for one id or for every token that expires by a
 * given instant.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Token
import java.sql.Timestamp
import java.time.Instant

@Repository
class TokenRepoImpl(
    private val userRepo: UserRepo,
    private val jdbcTemplate: NamedParameterJdbcTemplate,
) : TokenRepo {
    /**
     * Each row costs one UserRepo lookup. A missing user throws IllegalArgumentException, and a
     * status string that is not a TokenStatus constant makes valueOf throw.
     */
    private fun tokenRowMapper() = RowMapper { rs, _ ->
        Token(
            id = rs.getInt("id"),
            token = rs.getString("token"),
            user = userRepo.findById(rs.getInt("user_id"))
                ?: throw IllegalArgumentException("User not found"),
            issuedAt = rs.getTimestamp("issued_at").toInstant(),
            expiresAt = rs.getTimestamp("expires_at").toInstant(),
            status = Token.TokenStatus.valueOf(rs.getString("status"))
        )
    }

    /**
     * Returns the first row matching the token string, or null when none matches.
     */
    override fun findByToken(token: String): Token? {
        val sql = "SELECT * FROM finance.tokens WHERE token = :token"
        val params = mapOf("token" to token)
        return jdbcTemplate.query(sql, params, tokenRowMapper()).firstOrNull()
    }

    /**
     * Deletes no rows: every token whose expires_at is at or before dateTime is marked REVOKED and
     * kept.
     */
    override fun deleteByExpiresAtBefore(dateTime: Instant) {
        val sql = "update finance.tokens set status = :status where expires_at <= :dateTime"
        val params = mapOf(
            "status" to Token.TokenStatus.REVOKED.name,
            "dateTime" to Timestamp.from(dateTime)
        )
        jdbcTemplate.update(sql, params)
    }

    /**
     * Writes the status as ACTIVE whatever token.status holds, then stores the generated id in the
     * passed token and returns that same instance.
     */
    override fun create(token: Token): Token {
        val sql =
            "insert into finance.tokens(token, user_id, expires_at, status) values (:token, :userId, :expiresAt, :status) returning id"
        val params = mapOf(
            "token" to token.token,
            "userId" to token.user.id,
            "expiresAt" to Timestamp.from(token.expiresAt),
            "status" to "ACTIVE"
        )
        val createdTokenId = jdbcTemplate.queryForObject(sql, params, Int::class.java)!!
        token.id = createdTokenId
        return token
    }

    /**
     * Matches by token string rather than id and writes only the status.
     */
    override fun update(token: Token): Token {
        val sql = "update finance.tokens set status = :status where token = :token"
        val params = mapOf(
            "token" to token.token,
            "status" to token.status.name
        )
        jdbcTemplate.update(sql, params)
        return token
    }

    /**
     * Revokes a single token by id while keeping its row.
     */
    override fun delete(id: Int) {
        val sql = "update finance.tokens set status = :status where id = :id"
        val params = mapOf(
            "id" to id,
            "status" to Token.TokenStatus.REVOKED.name
        )
        jdbcTemplate.update(sql, params)
    }
}
