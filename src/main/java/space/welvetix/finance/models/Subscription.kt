/*
 * A user's delivery subscription: the endpoint URL, auth key and public key, an active flag, and
 * timestamps for Spring Data to fill.
 */
package space.welvetix.finance.models

import java.time.Instant
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedDate

data class Subscription(
    var id: Int? = null,
    val user: User,
    val endpoint: String, // URL для отправки
    val auth: String, // Ключ авторизации
    val p256dh: String, // Публичный ключ
    var isActive: Boolean,

    @CreatedDate val createdAt: Instant? = null,
    @LastModifiedDate val updatedAt: Instant? = null,
)
