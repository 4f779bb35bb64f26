/*
 * Tests Telegram sign-in, token expiry and the open API description. Login data is signed here
 * with BOT_TOKEN, the value the application is started with, so the server's hash check passes.
 * The exceptions are a test that signs with another token or sends a stale auth_date. Token rows
 * are read and changed straight in finance.tokens to force expiry without waiting.
 */
package space.welvetix.finance

import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import java.security.MessageDigest
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.scheduling.config.ScheduledTaskHolder
import space.welvetix.finance.repos.UserRepo

class SignInTest : HttpTestBase() {

    @Autowired
    lateinit var scheduledTasks: ScheduledTaskHolder

    @Autowired
    lateinit var userRepo: UserRepo

    // signs the fields as Telegram's login widget does: sorted key=value lines, HMAC-SHA256 keyed with sha256(bot token)
    private fun signed(fields: Map<String, Any>, botToken: String = BOT_TOKEN): Map<String, Any> {
        // Sorts the keys and joins key=value lines, e.g. id 5, first_name Tim, auth_date 100 gives
        // auth_date=100, first_name=Tim and id=5 on three lines.
        val dataCheckString = fields.toSortedMap().map { "${it.key}=${it.value}" }.joinToString("\n")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(botToken.toByteArray()), "HmacSHA256"))
        // The hash is added after signing, so it is not part of the signed string; each byte
        // becomes two lowercase hex digits, 64 in all.
        return fields + ("hash" to mac.doFinal(dataCheckString.toByteArray()).joinToString("") { "%02x".format(it) })
    }

    private fun tokenStatus(token: String) =
        jdbc.queryForObject("select status from finance.tokens where token = :token", mapOf("token" to token), String::class.java)

    @Test
    fun `a new Telegram id registers the user, the same id signs the same user in`() {
        // nanoTime serves as a Telegram id that differs between runs.
        val tgId = System.nanoTime()
        val now = Instant.now().epochSecond
        // no last_name, username or photo_url: signed over what it sends
        val first = call("POST", "/auth/tg-login", signed(mapOf("id" to tgId, "first_name" to "Tim", "auth_date" to now)))
        assertThat(first.status).isEqualTo(200)
        // The token comes back as the whole response body, read with asText.
        val me = call("GET", "/auth/me", token = first.body.asText())
        assertThat(me.status).isEqualTo(200)
        assertThat(me.body["tgId"].asLong()).isEqualTo(tgId)

        val full = mapOf("id" to tgId, "first_name" to "Tim", "last_name" to "Gram", "username" to unique("tim"),
            "photo_url" to "https://t.me/i/tim.jpg", "auth_date" to now)
        val again = call("POST", "/auth/tg-login", signed(full))
        assertThat(again.status).isEqualTo(200)
        // The second login, with more fields, must resolve to the same user id as the first.
        assertThat(call("GET", "/auth/me", token = again.body.asText()).body["id"]).isEqualTo(me.body["id"])
    }

    @Test
    fun `a wrong hash or an auth_date over an hour old is refused`() {
        val fields = mapOf("id" to System.nanoTime(), "first_name" to "Eve", "auth_date" to Instant.now().epochSecond)
        // Signing with a different bot token makes the hash mismatch, which is answered with 400.
        assertThat(call("POST", "/auth/tg-login", signed(fields, "another-bot-token")).status).isEqualTo(400)
        // 3700 seconds is just over an hour, so this auth_date counts as too old.
        val old = fields + ("auth_date" to Instant.now().epochSecond - 3700)
        assertThat(call("POST", "/auth/tg-login", signed(old)).status).isEqualTo(400)
    }

    @Test
    fun `a deactivated user gets no token, by password or by Telegram`() {
        val username = unique("frank")
        val id = call("POST", "/auth/register", mapOf("username" to username, "firstName" to "Frank", "password" to "pw")).body["id"].asLong()
        // After userRepo.deleteById, a password login with the right password must be refused with
        // 400.
        userRepo.deleteById(id)
        assertThat(call("POST", "/auth/login", mapOf("username" to username, "password" to "pw")).status).isEqualTo(400)

        val fields = signed(mapOf("id" to System.nanoTime(), "first_name" to "Tim", "auth_date" to Instant.now().epochSecond))
        val token = call("POST", "/auth/tg-login", fields).body.asText()
        userRepo.deleteById(call("GET", "/auth/me", token = token).body["id"].asLong())
        // The same signed fields, still within the hour, are refused once that user is deleted.
        assertThat(call("POST", "/auth/tg-login", fields).status).isEqualTo(400)
    }

    @Test
    fun `a user registered with capitals logs in with the same name`() {
        val username = unique("Carol")
        call("POST", "/auth/register", mapOf("username" to username, "firstName" to "Carol", "password" to "pw"))
        val login = call("POST", "/auth/login", mapOf("username" to username, "password" to "pw"))
        assertThat(login.status).isEqualTo(200)
        assertThat(call("GET", "/auth/me", token = login.body["token"].asText()).status).isEqualTo(200)
    }

    @Test
    fun `an expired token answers 401 and is revoked`() {
        val token = newUserToken()
        // Moves the expiry a minute into the past so the next request meets an expired token.
        jdbc.update("update finance.tokens set expires_at = now() - interval '1 minute' where token = :token", mapOf("token" to token))
        assertThat(call("GET", "/auth/me", token = token).status).isEqualTo(401)
        assertThat(tokenStatus(token)).isEqualTo("REVOKED")
    }

    @Test
    fun `the scheduled cleanup revokes every expired token`() {
        val expired = newUserToken()
        val active = newUserToken()
        jdbc.update("update finance.tokens set expires_at = now() - interval '1 day' where token = :token", mapOf("token" to expired))
        // Picks the one scheduled task whose description ends with
        // TokenService.deleteExpiredTokens and runs it at once; single fails if there is none or
        // more than one.
        val cleanup = scheduledTasks.scheduledTasks.single { it.toString().endsWith("TokenService.deleteExpiredTokens") }
        cleanup.task.runnable.run()
        assertThat(tokenStatus(expired)).isEqualTo("REVOKED")
        assertThat(tokenStatus(active)).isEqualTo("ACTIVE")
        // Checks the whole table, so expired tokens left by other tests must be revoked as well.
        val left = jdbc.queryForObject(
            "select count(*) from finance.tokens where expires_at <= now() and status <> 'REVOKED'", emptyMap<String, Any>(), Long::class.java)
        assertThat(left).isZero()
    }

    @Test
    fun `the API description opens without a token`() {
        val docs = call("GET", "/v3/api-docs")
        assertThat(docs.status).isEqualTo(200)
        // Called without a token; the description must declare the bearer scheme and list the
        // transactions path.
        assertThat(docs.body["components"]["securitySchemes"]["bearerAuth"]["scheme"].asText()).isEqualTo("bearer")
        assertThat(docs.body["paths"].has("/spaces/{spaceId}/transactions")).isTrue()
    }
}
