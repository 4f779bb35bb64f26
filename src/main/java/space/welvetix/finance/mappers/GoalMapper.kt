/*
 * Builds a GoalDTO from a Goal, converting the creator and updater through UserMapper. Components
 * and transactions are passed through unchanged.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.GoalDTO
import space.welvetix.finance.models.Goal

object GoalMapper {

    fun Goal.toDto(): GoalDTO {
        // id, createdBy and createdAt are required, and any null throws IllegalArgumentException.
        // updatedBy and updatedAt may stay null.
        val id = this.id ?: throw IllegalArgumentException("Goal id is not provided")
        // The model's untilDate becomes the DTO's date field.
        return GoalDTO(
            id = id,
            type = this.type,
            name = this.name,
            description = this.description,
            amount = this.amount,
            date = this.untilDate,
            components = this.components,
            transactions = this.transactions,
            createdBy = this.createdBy?.let { with(UserMapper) { it.toDto() } } ?: throw IllegalArgumentException("created by not provided"),
            createdAt = this.createdAt ?: throw IllegalArgumentException("created at not provided"),
            updatedBy = this.updatedBy?.let { with(UserMapper) { it.toDto() } },
            updatedAt = this.updatedAt
        )
    }
}
