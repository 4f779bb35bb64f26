/*
 * Converts Users to UserDTOs and flattens Telegram login data into a string map keyed with
 * Telegram's snake_case names.
 */
package space.welvetix.finance.mappers

import space.welvetix.finance.dtos.UserDTO
import space.welvetix.finance.models.User

object UserMapper {

    fun User.toDto(): UserDTO {
        return UserDTO(this.id!!, username, firstName, tgId, tgUserName, photoUrl, roles)
    }

    fun UserDTO.TelegramAuthDTO.toTelegramMap(): Map<String, String> {
        // Null values are dropped, leaving at most seven keys. id and auth_date are always kept.
        return mapOf(
            "id" to id.toString(),
            "first_name" to first_name,
            "last_name" to last_name,
            "username" to username,
            "photo_url" to photo_url,
            "auth_date" to auth_date.toString(),
            "hash" to hash
        ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
    }
}
