package space.welvetix.finance.models

import java.time.Instant

/**
 * issuedAt defaults to construction time and status to ACTIVE; expiresAt has no default.
 */
data class Token(
    var id: Int? = null,
    val token: String,   // уникальный ID для токена
    val user: User,                 // ссылка на пользователя
    val issuedAt: Instant = Instant.now(),    // время выдачи
    val expiresAt: Instant,          // время истечения
    val status: TokenStatus = TokenStatus.ACTIVE
) {
    enum class TokenStatus {
        ACTIVE,
        REVOKED,
        EXPIRED
    }
}
