/*
 * Declares operations on spaces as seen by the current user: checking, listing, fetching,
 * creating, updating and deleting.
 */
package space.welvetix.finance.services

import space.welvetix.finance.dtos.SpaceDTO
import space.welvetix.finance.models.Space

interface SpaceService {
    fun checkSpace(spaceId: Int): Space
    fun getSpaces(): List<Space>
    fun getSpace(id: Int): Space
    fun createSpace(space: SpaceDTO.CreateSpaceDTO): Int
    fun updateSpace(spaceId: Int, space: SpaceDTO.UpdateSpaceDTO): Int
    fun deleteSpace(spaceId: Int)
}
