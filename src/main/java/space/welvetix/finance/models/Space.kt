/*
 * Named space with an owner, a mutable participant set and a soft-delete flag; its audit fields
 * carry Spring Data auditing annotations.
 */
package space.welvetix.finance.models

import java.time.Instant
import org.springframework.data.annotation.CreatedBy
import org.springframework.data.annotation.CreatedDate
import org.springframework.data.annotation.LastModifiedBy
import org.springframework.data.annotation.LastModifiedDate

data class Space(
    var id: Int? = null,
    val name: String,
    val owner: User,
    var participants: Set<User>,
    var isDeleted: Boolean = false,
    @CreatedBy
    var createdBy: User? = null,

    @CreatedDate
    var createdAt: Instant? = null,

    @LastModifiedBy
    var updatedBy: User? = null,

    @LastModifiedDate
    var updatedAt: Instant? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Space) return false
        // Equality rests on id alone, so two unsaved spaces (id null) are equal only when they are
        // the same reference.
        return id != null && id == other.id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which stays consistent with equals because equal spaces share an
        // id.
        return id?.hashCode() ?: 0
    }


}
