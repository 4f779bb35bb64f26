/*
 * Serves the /auth endpoints: password login and registration lowercase the username and then call
 * AuthService, while /me and /test read the current authenticated user. Telegram login first
 * checks the payload's signature in this controller. The check rebuilds a sorted key=value string
 * from the payload and signs it with HMAC-SHA256, keyed by the SHA-256 of the configured bot
 * token. It then compares the hex digests and checks how fresh the payload is.
 */
package space.welvetix.finance.api

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.UserDTO
import space.welvetix.finance.mappers.UserMapper.toDto
import space.welvetix.finance.mappers.UserMapper.toTelegramMap
import space.welvetix.finance.services.AuthService
import java.security.MessageDigest
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RestController
@RequestMapping("/auth")
class AuthController(
    private val authService: AuthService,
    @Value("\${telegram.bot.token}") private val botToken: String,
) {

    private val logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Returns false if hash or auth_date is missing, if the digests differ, or if auth_date is
     * more than an hour old; for example, auth_date=1000 at now=4700 gives 3700 > 3600, so it is
     * rejected.
     */
    fun verifyTelegramAuth(data: Map<String, String>, botToken: String): Boolean {
        val hash = data["hash"] ?: return false

        // сортируем поля и удаляем hash
        val dataCheckString = data.filterKeys { it != "hash" }
            .toSortedMap()
            .map { "${it.key}=${it.value}" }
            .joinToString("\n")

        // секретный ключ = sha256(botToken)
        val secretKey = sha256(botToken)

        // HMAC SHA-256 от dataCheckString
        val hmacHex = hmacSha256(secretKey, dataCheckString)

        // The comparison is case-sensitive, so the incoming hash must be lowercase hex to match.
        if (hmacHex != hash) return false

        // проверка времени
        val authDate = data["auth_date"]?.toLongOrNull() ?: return false
        val now = Instant.now().epochSecond
        val MAX_AGE_SECONDS = 60 * 60 // 1 час
        if (now - authDate > MAX_AGE_SECONDS) return false

        return true
    }

    private fun sha256(input: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(input.toByteArray())
    }

    private fun hmacSha256(secret: ByteArray, message: String): String {
        val key = SecretKeySpec(secret, "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(key)
        val hashBytes = mac.doFinal(message.toByteArray())
        // Each byte becomes two lowercase hex digits, so the 32-byte MAC yields a 64-character
        // string.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    @GetMapping("/test")
    fun test(): String {
        val auth = SecurityContextHolder.getContext().authentication
        logger.info("SecurityContext in controller: $auth")
        return "Hello, ${auth.name}"
    }

    @PostMapping("/login")
    fun login(@RequestBody request: UserDTO.AuthUserDTO): Map<String, String> {
        // Only the username is lowercased; the password is passed on unchanged.
        val token = authService.login(request.username.lowercase(), request.password)
        return mapOf("token" to token)
    }

    @PostMapping("/register")
    fun register(@RequestBody request: UserDTO.RegisterUserDTO): UserDTO {
        return authService.register(
            username = request.username.lowercase(),
            password = request.password,
            firstName = request.firstName
        ).toDto()
    }

    @PostMapping("/tg-login")
    fun tgLogin(@RequestBody tgUser: UserDTO.TelegramAuthDTO): String {
        // The map comes from the DTO mapper, so only the fields it emits take part in the
        // signature check.
        val ok = verifyTelegramAuth(tgUser.toTelegramMap(), botToken)
        if (!ok)
            throw IllegalArgumentException("Invalid Telegram login")
        return authService.tgAuth(tgUser)
    }

    @GetMapping("/me")
    fun getMe(): UserDTO {
        logger.info("Get Me")
        return authService.getSecurityUser().toDto()
    }


}
