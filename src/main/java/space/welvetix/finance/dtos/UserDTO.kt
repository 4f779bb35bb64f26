/*
 * Plain data holders for a user's profile, login and registration credentials, and a Telegram
 * login payload, with no logic of their own.
 */
package space.welvetix.finance.dtos

data class UserDTO (
    var id: Int,
    val username: String,
    var firstName: String,
    var tgId: Long? = null,
    var tgUserName: String? = null,
    var photoUrl: String? = null,
    var roles: List<String>
){
    /**
     * Nested, not inner, so these classes are built without any UserDTO instance.
     */
    data class AuthUserDTO(
        var username: String,
        var password: String
    )
    data class RegisterUserDTO(
        var username: String,
        var firstName: String,
        var password: String
    )

    /**
     * The snake_case property names mirror the Telegram login widget's field names.
     */
    data class TelegramAuthDTO(
        val id: Long,
        val first_name: String?,
        val last_name: String?,
        val username: String?,
        val photo_url: String?,
        val auth_date: Long,
        val hash: String
    )
}
