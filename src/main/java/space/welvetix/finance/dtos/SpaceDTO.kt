/*
 * Carries space data: the outer class holds a full space with its owner, participants and audit
 * fields, and its nested classes hold a per-user summary and the create and update request bodies.
 */
package space.welvetix.finance.dtos

import java.time.Instant
import space.welvetix.finance.models.User

data class SpaceDTO(
    val id: Int? = null,
    val name: String,
    val owner: UserDTO,
    val participants: Set<UserDTO> = emptySet(),

    val createdBy: UserDTO? = null,
    val createdAt: Instant,
    var updatedBy: UserDTO? = null,
    var updatedAt: Instant,
) {
    /**
     * Unlike the outer class, this summary holds User models rather than UserDTO.
     */
    data class SpaceShortInfoDTO(
        val id: Int,
        val name: String,
        val isOwner: Boolean,
        val owner: User,
        val participant: User,
        val createdAt: Instant,
        val updatedAt: Instant? = null,
        val createdBy: User,
        val updatedBy: User? = null
    )

    data class CreateSpaceDTO(
        val name: String,
        val createBasicCategories: Boolean = true
    )

    data class UpdateSpaceDTO(
        val name: String,
    )

}
