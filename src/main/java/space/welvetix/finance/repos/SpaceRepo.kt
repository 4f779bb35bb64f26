/*
 * Declares space persistence: listing and fetching the spaces a user may see, creating and
 * updating with audit user ids, and deleting by id.
 */
package space.welvetix.finance.repos

import org.springframework.stereotype.Repository
import space.welvetix.finance.models.Space

@Repository
interface SpaceRepo {
    fun findSpacesAvailableForUser(userId: Int): List<Space>
    fun findSpaceById(id: Int, userId: Int): Space?
    fun create(space: Space, createdById: Int): Int
    fun update(space: Space, updatedById: Int): Int
    fun delete(id: Int)
}
