/*
 * Issues HS384-signed JWTs whose subject is a username.
 */
package space.welvetix.finance.utils

import io.jsonwebtoken.Jwts
import java.util.Date
import javax.crypto.SecretKey
import org.springframework.stereotype.Component
import space.welvetix.finance.services.TokenService

@Component
class JWTUtil (private val tokenService: TokenService){
    
    /**
     * A fresh random key is generated whenever this component is constructed and kept only in
     * memory.
     */
    private val key: SecretKey = Jwts.SIG.HS384.key().build()
    
    fun generateToken(username: String): String {
        // Token is valid for 10 days
        val expDate = Date(System.currentTimeMillis() + 86400000 * 10)
        // The expiry is 86,400,000 ms (one day) times 10, that is 864,000,000 ms after now, which
        // stays within Int range.
        return Jwts.builder()
            .setSubject(username)
            .setIssuedAt(Date())
            .setExpiration(expDate)
            .signWith(key)
            .compact()
    }
}
