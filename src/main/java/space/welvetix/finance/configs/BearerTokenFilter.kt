/*
 * Authenticates each request from its Authorization header before any handler runs. A valid bearer
 * token puts its user and role authorities into the security context, and a rejected one ends the
 * request with 401. A request with no such header passes on unauthenticated.
 */
package space.welvetix.finance.configs

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.http.HttpHeaders
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.core.authority.SimpleGrantedAuthority
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.filter.OncePerRequestFilter
import space.welvetix.finance.services.AuthService

// Проверяет "Authorization: Bearer <token>"; имя аутентификации - id пользователя
class BearerTokenFilter(private val authService: AuthService) : OncePerRequestFilter() {

    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, chain: FilterChain) {
        val header = request.getHeader(HttpHeaders.AUTHORIZATION)
        if (header != null && header.startsWith("Bearer ")) {
            val user = try {
                authService.getUserByToken(header.removePrefix("Bearer "))
            } catch (e: AuthException) {
                // Answers 401 with the exception's message and returns without calling the chain,
                // so nothing after this filter handles the request.
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.message)
                return
            }
            // Each role gets the ROLE_ prefix so role checks match, e.g. role ADMIN becomes
            // authority ROLE_ADMIN; credentials stay null.
            SecurityContextHolder.getContext().authentication = UsernamePasswordAuthenticationToken(
                user.id.toString(), null, user.roles.map { SimpleGrantedAuthority("ROLE_$it") }
            )
        }
        chain.doFilter(request, response)
    }
}
