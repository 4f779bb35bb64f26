/*
 * Gives the HTTP tests one call helper that sends JSON and reads every answer as a JsonNode. It
 * also has helpers that register users, log them in and create spaces. Each name is made unique
 * per call, so tests can share one database without clashing.
 */
package space.welvetix.finance

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.TextNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.server.LocalServerPort
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate

/**
 * Passed to the application as telegram.bot.token; SignInTest signs its login data with the same
 * value.
 */
const val BOT_TOKEN = "test-bot-token"

// The whole application on a random port, called over HTTP, against the PostgreSQL of scripts/with-postgres.sh
@SpringBootTest(
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = ["telegram.bot.token=$BOT_TOKEN"]
)
abstract class HttpTestBase {
    @LocalServerPort
    var port = 0

    @Autowired
    lateinit var jdbc: NamedParameterJdbcTemplate

    private val mapper = jacksonObjectMapper()
    private val client = HttpClient.newHttpClient()

    class Answer(val status: Int, val body: JsonNode)

    /**
     * Sends every request with a JSON content type and serialises a non-null body with Jackson,
     * sending no body otherwise; a given token becomes the bearer Authorization header.
     */
    fun call(method: String, path: String, body: Any? = null, token: String? = null): Answer {
        val request = HttpRequest.newBuilder(URI("http://localhost:$port$path"))
            .header("Content-Type", "application/json")
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(it)) }
                ?: HttpRequest.BodyPublishers.noBody())
        token?.let { request.header("Authorization", "Bearer $it") }
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        val text = response.body()
        // A body that isn't JSON, such as the plain greeting of /auth/test, becomes a TextNode so
        // asText still returns it.
        val json = runCatching { mapper.readTree(text) }.getOrNull() ?: TextNode(text)
        return Answer(response.statusCode(), json)
    }

    /**
     * Appends the first 8 characters of a random UUID, e.g. dave followed by eight hex digits, so
     * reruns don't hit names that are already taken.
     */
    fun unique(prefix: String) = prefix + UUID.randomUUID().toString().take(8)

    // registers a new user and answers a bearer token of theirs
    fun newUserToken(): String {
        val username = unique("user")
        call("POST", "/auth/register", mapOf("username" to username, "firstName" to "Test", "password" to "pw"))
        return call("POST", "/auth/login", mapOf("username" to username, "password" to "pw")).body["token"].asText()
    }

    // the token of a user made for this test class
    val token by lazy { newUserToken() }

    fun newSpace(basicCategories: Boolean = false): Int =
        call("POST", "/spaces", mapOf("name" to unique("space"), "createBasicCategories" to basicCategories), token).body["id"].asInt()
}
