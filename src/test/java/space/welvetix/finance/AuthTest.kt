/*
 * Drives password sign-up end to end over HTTP: register, log in, then read the current user with
 * the returned token. It also checks which inputs are refused and with which status.
 */
package space.welvetix.finance

import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test

class AuthTest : HttpTestBase() {

    @Test
    fun `register, login, then me and test answer for that user`() {
        val username = unique("dave")
        val registered = call("POST", "/auth/register", mapOf("username" to username, "firstName" to "Dave", "password" to "secret"))
        assertThat(registered.status).isEqualTo(200)
        val id = registered.body["id"].asInt()

        val login = call("POST", "/auth/login", mapOf("username" to username, "password" to "secret"))
        assertThat(login.status).isEqualTo(200)
        val token = login.body["token"].asText()

        val me = call("GET", "/auth/me", token = token)
        assertThat(me.status).isEqualTo(200)
        assertThat(me.body["id"].asInt()).isEqualTo(id)
        assertThat(me.body["username"].asText()).isEqualTo(username)
        // /auth/test answers plain text, which reaches the test through the TextNode fallback of
        // call and greets the user by id rather than by name.
        assertThat(call("GET", "/auth/test", token = token).body.asText()).isEqualTo("Hello, $id")
    }

    @Test
    fun `a taken name, a wrong password and a missing or unknown token are refused`() {
        val user = mapOf("username" to unique("erin"), "firstName" to "Erin", "password" to "secret")
        call("POST", "/auth/register", user)
        // Registering the same map a second time must fail with 400, and a wrong password gives
        // 400 as well, not 401.
        assertThat(call("POST", "/auth/register", user).status).isEqualTo(400)
        assertThat(call("POST", "/auth/login", mapOf("username" to user["username"], "password" to "wrong")).status).isEqualTo(400)

        // Without any Authorization header both endpoints answer 401, as does a token that matches
        // no user.
        assertThat(call("GET", "/auth/me").status).isEqualTo(401)
        assertThat(call("GET", "/auth/test").status).isEqualTo(401)
        assertThat(call("GET", "/auth/me", token = "not-a-token").status).isEqualTo(401)
    }
}
