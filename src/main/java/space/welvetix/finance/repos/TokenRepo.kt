/*
 * Declares token persistence: lookup by token string, bulk handling of expired tokens, and create,
 * update and delete.
 */
package space.welvetix.finance.repos

import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Token
import java.time.Instant

@Repository
interface TokenRepo {
    fun findByToken(token: String): Token?
    fun deleteByExpiresAtBefore(dateTime: Instant)
    fun create(token: Token): Token
    fun update(token: Token): Token
    fun delete(id: Int)
}
