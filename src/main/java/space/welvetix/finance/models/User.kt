/*
 * Holds one user account as a data class in which the id, Telegram link, password and audit
 * timestamps may all be absent until they are set.
 */
package space.welvetix.finance.models

import java.time.Instant
import java.time.LocalDate
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedDate

/**
 * regDate is taken from LocalDate.now() when an instance is built without one, and roles starts as
 * an empty list.
 */
data class User (

    var id: Int? = null,

    val username: String,

    var firstName: String,

    var tgId: Long? = null,

    var tgUserName: String? = null,

    val photoUrl : String? = null,

    var password: String? = null,

    var isActive: Boolean = true,

    var regDate: LocalDate = LocalDate.now(),

    @CreatedDate
    val createdAt: Instant? = null,

    @LastModifiedDate
    var updatedAt: Instant? = null,

    var roles: List<String> = emptyList(),
) {

}
