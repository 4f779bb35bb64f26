/*
 * Stores, looks up and revokes tokens through TokenRepo, and clears every entry of the tokens
 * cache whenever a token is saved or expired tokens are purged. saveToken resolves the user by
 * username and stamps the issue time with the current instant. revokeToken rebuilds the stored
 * token with REVOKED status. An hourly scheduled job deletes tokens whose expiry lies before the
 * current instant.
 */
package space.welvetix.finance.services

import java.time.Instant
import org.springframework.cache.annotation.CacheEvict
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service
import space.welvetix.finance.configs.AuthException
import space.welvetix.finance.models.Token
import space.welvetix.finance.repos.TokenRepo

@Service
class TokenService(
    private val userService: UserService,
    private val tokenRepo: TokenRepo
) {
    @CacheEvict(value = ["tokens"], allEntries = true)
    fun saveToken(token: String, username: String, expiresAt: Instant): Token {
        return tokenRepo.create(
            Token(
                token = token,
                user = userService.getByUsername(username),
                issuedAt = Instant.now(),
                expiresAt = expiresAt
            )
        )
    }

    fun getToken(token: String): Token {
        // An unknown token string becomes an AuthException rather than a null result, so
        // revokeToken fails the same way for unknown tokens.
        return tokenRepo.findByToken(token) ?: throw AuthException("Токен не валиден")
    }

    fun revokeToken(token: String) {
        val existingToken = getToken(token)
        // Every field is copied from the stored token, so only the status changes to REVOKED.
        tokenRepo.update(
            Token(
                id = existingToken.id,
                token = existingToken.token,
                user = existingToken.user,
                issuedAt = existingToken.issuedAt,
                expiresAt = existingToken.expiresAt,
                status = Token.TokenStatus.REVOKED
            )
        )
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, so the job is started every hour, timed from the
     * start of each run.
     */
    @Scheduled(fixedRate = 60 * 60 * 1000)
    @CacheEvict(value = ["tokens"], allEntries = true)
    fun deleteExpiredTokens() {
        tokenRepo.deleteByExpiresAtBefore(Instant.now())
    }
}
