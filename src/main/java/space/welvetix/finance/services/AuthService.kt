/*
 * Handles sign-in and identity: password login, Telegram login with automatic sign-up, password
 * registration, resolving the current user from the Spring security context, and resolving a user
 * from a bearer token. Both login paths issue a JWT through JWTUtil and store it through
 * TokenService with a ten-day expiry. getUserByToken later reads that stored record back to decide
 * whether the token is still usable.
 */
package space.welvetix.finance.services

import java.time.Instant
import java.util.Date
import java.util.UUID

import org.springframework.cache.annotation.Cacheable
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.stereotype.Service

import space.welvetix.finance.configs.AuthException
import space.welvetix.finance.dtos.UserDTO
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.models.Token
import space.welvetix.finance.models.User
import space.welvetix.finance.repos.UserRepo
import space.welvetix.finance.utils.JWTUtil

@Service
class AuthService(
    private val userRepo: UserRepo,
    private val tokenService: TokenService,
    private val jwtUtil: JWTUtil,
    private val userService: UserService

) {
    private val passwordEncoder = BCryptPasswordEncoder()

    /**
     * Reads the authentication name as the numeric user id and loads the full user through
     * UserService; a non-numeric name makes toInt throw NumberFormatException.
     */
    fun getSecurityUser(): User {
        val context = SecurityContextHolder.getContext()
            ?: throw AuthException("Authentication failed")
        val userId = context.authentication.name
        return userService.getById(userId.toInt())
    }

    /**
     * Uses the same parsing as getSecurityUser but returns only the id, with no user lookup.
     */
    fun getSecurityUserId(): Int {
        val context = SecurityContextHolder.getContext()
            ?: throw AuthException("Authentication failed")
        val userId = context.authentication.name
        return userId.toInt()
    }

    fun login(username: String, password: String): String {
        val user = userRepo.findByUsername(username) ?: throw UsernameNotFoundException("Пользователь не найден")

        // An inactive user and a wrong password fail with the same exception, so a caller cannot
        // tell them apart.
        if (user.isActive && passwordEncoder.matches(password, user.password)) {
            val token = jwtUtil.generateToken(user.username)
            // Ten days in milliseconds: 1000*60*60*24*10 = 864,000,000, which still fits in Int
            // before it is added to the Long clock value.
            val expireAt = Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 10)
            tokenService.saveToken(token, username, expireAt.toInstant())
            return token
        } else {
            throw IllegalArgumentException("Ошибка логина или пароля")
        }
    }

    /**
     * Looks the user up by Telegram id and creates a new account only when that throws
     * NotFoundException; the active check then applies to found and new users alike.
     */
    fun tgAuth(tgUser: UserDTO.TelegramAuthDTO): String {
        val user = try {
            tgLogin(tgUser.id)
        } catch (e: NotFoundException) {
            registerTg(tgUser)
        }
        if (!user.isActive) throw IllegalArgumentException("Пользователь деактивирован")

        val token = jwtUtil.generateToken(user.username)
        val expireAt = Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 10)
        tokenService.saveToken(token, user.username, expireAt.toInstant())
        return token
    }

    fun registerTg(tgUser: UserDTO.TelegramAuthDTO): User {
        return userRepo.create(
            User(
                username = tgUser.username ?: UUID.randomUUID().toString().split("-")[0],
                firstName = tgUser.first_name ?: UUID.randomUUID().toString().split("-")[0],
                tgId = tgUser.id,
                tgUserName = tgUser.username,
                photoUrl = tgUser.photo_url,
                roles = mutableListOf("USER")
            )
        )
    }

    @Throws(NotFoundException::class)
    fun tgLogin(tgId: Long): User {
        return userRepo.findByTgId(tgId) ?: throw NotFoundException("User with provided TG id $tgId not found")
    }

    fun register(username: String, password: String, firstName: String): User {
        val user = userRepo.findByUsername(username)
        if (user == null) {
            return userRepo.create(
                User(
                    username = username,
                    password = passwordEncoder.encode(password),
                    roles = mutableListOf("USER"),
                    firstName = firstName
                )
            )
        } else {
            throw IllegalArgumentException("Пользователь уже зарегистрирован")
        }
    }

    /**
     * Results are cached under the token string, and the check below runs on a cache miss. A token
     * that is not ACTIVE, or whose expiresAt is not later than now, is revoked before
     * AuthException is thrown.
     */
    @Cacheable(cacheNames = ["tokens"], key = "#token")
    fun getUserByToken(token: String): User {
        val tokenDetails = tokenService.getToken(token)
        if (tokenDetails.status != Token.TokenStatus.ACTIVE || !tokenDetails.expiresAt.isAfter(Instant.now())) {
            tokenService.revokeToken(tokenDetails.token)
            throw AuthException("Токен истек или не валиден")
        }
        return tokenDetails.user
    }


}
