package space.welvetix.finance.utils

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import java.util.Date
import javax.crypto.SecretKey
import org.springframework.stereotype.Component
import space.welvetix.finance.services.TokenService

@Component
class JWTUtil (private val tokenService: TokenService){
    
    private val key: SecretKey = Keys.hmacShaKeyFor("PLACEHOLDER_JWT_SECRET_KEY_AT_LEAST_32_BYTES_LONG".toByteArray(Charsets.UTF_8))
    
    fun generateToken(username: String): String {
        // Token is valid for 10 days
        val expDate = Date(System.currentTimeMillis() + 86400000 * 10)
        return Jwts.builder()
            .setSubject(username)
            .setIssuedAt(Date())
            .setExpiration(expDate)
            .signWith(key)
            .compact()
    }
}
