/*
 * Builds the Spring Security filter chain for the app. POST requests to the three auth paths and
 * requests to the API-docs and Swagger UI paths pass without credentials, and every other request
 * must be authenticated. BearerTokenFilter, built from the injected AuthService, runs before the
 * username/password filter. Requests that arrive unauthenticated get a bare 401.
 */
package space.welvetix.finance.configs

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.http.SessionCreationPolicy
import org.springframework.security.web.SecurityFilterChain
import org.springframework.security.web.authentication.HttpStatusEntryPoint
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter
import space.welvetix.finance.services.AuthService

@Configuration
class SecurityConfig(private val authService: AuthService) {

    @Bean
    fun securityFilterChain(http: HttpSecurity): SecurityFilterChain {
        // CSRF protection is off and no HTTP session is kept. Each request must therefore
        // authenticate on its own through the filter added below.
        http
            .csrf { it.disable() }
            .sessionManagement { it.sessionCreationPolicy(SessionCreationPolicy.STATELESS) }
            .authorizeHttpRequests {
                // Only POST is open on the auth paths. A GET to them falls through to anyRequest()
                // and needs authentication.
                it.requestMatchers(HttpMethod.POST, "/auth/register", "/auth/login", "/auth/tg-login").permitAll()
                    .requestMatchers("/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html").permitAll()
                    .anyRequest().authenticated()
            }
            .exceptionHandling { it.authenticationEntryPoint(HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)) }
            .addFilterBefore(BearerTokenFilter(authService), UsernamePasswordAuthenticationFilter::class.java)
        return http.build()
    }
}
