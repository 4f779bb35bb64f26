/*
 * Declares the user storage operations: lookups by id, username, space membership or tg id, plus
 * create, update and removal by id.
 */
package space.welvetix.finance.repos

import org.springframework.stereotype.Repository
import space.welvetix.finance.models.User

@Repository
interface UserRepo {
    fun findAll(): List<User>
    fun findById(id: Int): User?
    fun findByUsername(username: String): User?
    fun findParticipantsBySpace(spaceId: Int): Set<User>
    fun findByTgId(tgId: Long): User?
    fun create(user: User): User
    fun update(user: User): User
    fun deleteById(id: Long)
}
