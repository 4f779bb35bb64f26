/*
 * Assembles a SpaceDTO from a Space by converting the owner, the participants and the audit users
 * through UserMapper.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.SpaceDTO
import space.welvetix.finance.models.Space

object SpaceMapper {

    fun Space.toDto(): SpaceDTO {
        val id = this.id
        val name = this.name
        val owner = with(UserMapper) { this@toDto.owner.toDto() }
        // Participants become a list here and a set only at construction, so DTOs equal by equals
        // collapse into one entry.
        val participants = this.participants.map { with(UserMapper) {
            it.toDto()
            }
        }
        val createdBy = this.createdBy?.let {with(UserMapper) { it.toDto() } }
        val createdAt = this.createdAt ?: throw IllegalArgumentException("createdAt is not provided")
        val updatedBy = this.updatedBy?.let { with(UserMapper) { it.toDto() } }
        // Both timestamps are mandatory and throw IllegalArgumentException if null.
        val updatedAt = this.updatedAt ?: throw IllegalArgumentException("updatedAt is not provided")
        // Arguments are positional, so their order must match the SpaceDTO constructor.
        return SpaceDTO(id, name, owner, participants.toSet(), createdBy, createdAt, updatedBy, updatedAt)
    }
}
