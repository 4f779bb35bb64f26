/*
 * Tests spaces and the data kept inside them over HTTP: categories, transactions and recurrent
 * operations, plus the currency reference. Each test creates its own spaces and categories through
 * the base helpers, reads results back through GET, and makes a few checks straight against
 * finance tables. Requests from a user outside the space, and ids of 0, are expected to answer
 * 404. A delete or change through another space's path must leave the item untouched.
 */
package space.welvetix.finance

import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test

class SpaceJobsTest : HttpTestBase() {

    /**
     * Creates an EXPENSE category whose description is the name plus costs, and returns its id.
     */
    private fun newCategory(spaceId: Int, name: String): Int =
        call("POST", "/spaces/$spaceId/categories",
            mapOf("type" to "EXPENSE", "name" to name, "description" to "$name costs", "icon" to "*"), token).body["id"].asInt()

    /**
     * Maps a list response to one text field, name by default, keeping the answer's order so
     * containsExactly also checks ordering.
     */
    private fun names(path: String, field: String = "name") = call("GET", path, token = token).body.map { it[field].asText() }

    @Test
    fun `spaces are created with basic categories, listed, renamed and deleted`() {
        // The expected basic categories are read from finance.categories_etalon, so the test
        // follows whatever that table holds.
        val etalon = jdbc.queryForList("select name from finance.categories_etalon", emptyMap<String, Any>(), String::class.java)
        val home = newSpace(basicCategories = true)
        val trip = newSpace()
        assertThat(names("/spaces/$home/categories")).containsExactlyInAnyOrderElementsOf(etalon)
        assertThat(names("/spaces/$trip/categories")).isEmpty()
        // Exactly these two ids holds only if the token's user owns no other spaces.
        assertThat(call("GET", "/spaces", token = token).body.map { it["id"].asInt() }).containsExactlyInAnyOrder(home, trip)

        assertThat(call("PUT", "/spaces/$trip", mapOf("name" to "Trip 2027"), token).status).isEqualTo(200)
        assertThat(call("GET", "/spaces/$trip", token = token).body["name"].asText()).isEqualTo("Trip 2027")

        // another user can't delete the space; a participant who isn't its owner sees every participant
        assertThat(call("DELETE", "/spaces/$home", token = newUserToken()).status).isEqualTo(404)
        val guest = newUserToken()
        // Makes the guest a participant directly in SQL, taking the guest's user id from the row
        // of its token.
        jdbc.update("insert into finance.spaces_participants (space_id, participants_id) select :space, user_id from finance.tokens where token = :token",
            mapOf("space" to home, "token" to guest))
        // The guest sees just this space, with two participants: the guest and the one already
        // there.
        assertThat(call("GET", "/spaces", token = guest).body.single()["participants"].size()).isEqualTo(2)
        assertThat(call("GET", "/spaces/$home", token = guest).body["participants"].size()).isEqualTo(2)

        call("DELETE", "/spaces/$trip", token = token)
        assertThat(call("GET", "/spaces/$trip", token = token).status).isEqualTo(404)
        assertThat(call("GET", "/spaces", token = token).body.map { it["id"].asInt() }).containsExactly(home)
        // A space id of 0 answers 404.
        assertThat(call("GET", "/spaces/0", token = token).status).isEqualTo(404)
    }

    @Test
    fun `categories are created, copied, updated and deleted`() {
        val space = newSpace()
        val cafe = newCategory(space, "Cafe")
        newCategory(space, "Books")
        val duplicate = mapOf("type" to "INCOME", "name" to "Cafe", "description" to "again", "icon" to "*")
        // A second category named Cafe in the same space is refused with 400, even with another
        // type.
        assertThat(call("POST", "/spaces/$space/categories", duplicate, token).status).isEqualTo(400)

        val update = mapOf("type" to "EXPENSE", "name" to "Coffee", "description" to "coffee shops", "icon" to "c")
        assertThat(call("PUT", "/spaces/$space/categories/$cafe", update, token).status).isEqualTo(200)
        val updated = call("GET", "/spaces/$space/categories/$cafe", token = token).body
        assertThat(updated["name"].asText()).isEqualTo("Coffee")
        assertThat(updated["description"].asText()).isEqualTo("coffee shops")

        // only a user of the space sees its categories, and deletes one only through its own space
        assertThat(call("GET", "/spaces/$space/categories", token = newUserToken()).status).isEqualTo(404)
        // Deleting Cafe through a newly made space answers 404, and Cafe is still readable
        // afterwards.
        assertThat(call("DELETE", "/spaces/${newSpace()}/categories/$cafe", token = token).status).isEqualTo(404)
        assertThat(call("GET", "/spaces/$space/categories/$cafe", token = token).status).isEqualTo(200)

        // Posting an empty list to _many returns as many categories as the etalon table has rows.
        val copied = call("POST", "/spaces/$space/categories/_many", emptyList<Any>(), token).body
        assertThat(copied.size()).isEqualTo(jdbc.queryForObject("select count(*) from finance.categories_etalon", emptyMap<String, Any>(), Int::class.java))

        call("DELETE", "/spaces/$space/categories/$cafe", token = token)
        assertThat(call("GET", "/spaces/$space/categories/$cafe", token = token).status).isEqualTo(404)
        assertThat(names("/spaces/$space/categories")).doesNotContain("Coffee").contains("Books")
        val transaction = mapOf("categoryId" to cafe, "comment" to "latte", "amount" to 4, "date" to "2026-12-01")
        // The deleted category can no longer be used for a transaction, which answers 404.
        assertThat(call("POST", "/spaces/$space/transactions", transaction, token).status).isEqualTo(404)
    }

    @Test
    fun `transactions are created with their category, updated and deleted`() {
        val space = newSpace()
        val food = newCategory(space, "Food")
        val rent = newCategory(space, "Rent")
        val first = call("POST", "/spaces/$space/transactions",
            mapOf("categoryId" to food, "comment" to "bread", "amount" to 3, "date" to "2026-12-01"), token).body["id"].asInt()
        val second = call("POST", "/spaces/$space/transactions",
            mapOf("categoryId" to rent, "comment" to "flat", "amount" to 500, "date" to "2026-12-02"), token).body["id"].asInt()
        // Order is checked here; bread is both created and dated first, so this doesn't show which
        // of the two the listing follows.
        assertThat(names("/spaces/$space/transactions", "comment")).containsExactly("bread", "flat")
        assertThat(call("GET", "/spaces/$space/transactions/$first", token = token).body["category"]["name"].asText()).isEqualTo("Food")

        // The update moves the transaction to Rent and sets isDone, which the create left out.
        val update = mapOf("categoryId" to rent, "comment" to "rye bread", "amount" to 4, "isDone" to true, "date" to "2026-12-03")
        call("PUT", "/spaces/$space/transactions/$first", update, token)
        val updated = call("GET", "/spaces/$space/transactions/$first", token = token).body
        assertThat(updated["comment"].asText()).isEqualTo("rye bread")
        assertThat(updated["category"]["name"].asText()).isEqualTo("Rent")
        assertThat(updated["isDone"].asBoolean()).isTrue()

        call("DELETE", "/spaces/$space/transactions/$second", token = token)
        assertThat(call("GET", "/spaces/$space/transactions/$second", token = token).status).isEqualTo(404)
        assertThat(names("/spaces/$space/transactions", "comment")).containsExactly("rye bread")
        val unknown = mapOf("categoryId" to 0, "comment" to "x", "amount" to 1, "date" to "2026-12-01")
        // categoryId 0 matches no category, so creating the transaction answers 404.
        assertThat(call("POST", "/spaces/$space/transactions", unknown, token).status).isEqualTo(404)
    }

    @Test
    fun `recurrent operations are created with their category, updated and deleted`() {
        val space = newSpace()
        val home = newCategory(space, "Home")
        val rent = call("POST", "/spaces/$space/recurrents",
            mapOf("categoryId" to home, "name" to "Rent", "amount" to 500, "date" to 5), token).body["id"].asInt()
        val net = call("POST", "/spaces/$space/recurrents",
            mapOf("categoryId" to home, "name" to "Internet", "amount" to 20, "date" to 10), token).body["id"].asInt()
        assertThat(names("/spaces/$space/recurrents")).containsExactly("Rent", "Internet")
        assertThat(call("GET", "/spaces/$space/recurrents/$rent", token = token).body["category"]["name"].asText()).isEqualTo("Home")

        call("PUT", "/spaces/$space/recurrents/$rent", mapOf("categoryId" to home, "name" to "Rent 2027", "amount" to 550, "date" to 6), token)
        val updated = call("GET", "/spaces/$space/recurrents/$rent", token = token).body
        assertThat(updated["name"].asText()).isEqualTo("Rent 2027")
        assertThat(updated["date"].asInt()).isEqualTo(6)

        // another user neither lists, reads, updates nor deletes them; a delete goes only through the operation's space
        val stranger = newUserToken()
        assertThat(call("GET", "/spaces/$space/recurrents", token = stranger).status).isEqualTo(404)
        assertThat(call("GET", "/spaces/$space/recurrents/$rent", token = stranger).status).isEqualTo(404)
        val change = mapOf("categoryId" to home, "name" to "X", "amount" to 1, "date" to 1)
        assertThat(call("PUT", "/spaces/$space/recurrents/$rent", change, stranger).status).isEqualTo(404)
        assertThat(call("DELETE", "/spaces/$space/recurrents/$net", token = stranger).status).isEqualTo(404)
        // Deleting through the owner's other space must also fail with 404.
        assertThat(call("DELETE", "/spaces/${newSpace()}/recurrents/$net", token = token).status).isEqualTo(404)
        // After all the refused calls, the rename stands and Internet still exists.
        assertThat(names("/spaces/$space/recurrents")).containsExactly("Rent 2027", "Internet")

        call("DELETE", "/spaces/$space/recurrents/$net", token = token)
        assertThat(call("GET", "/spaces/$space/recurrents/$net", token = token).status).isEqualTo(404)
        assertThat(names("/spaces/$space/recurrents")).containsExactly("Rent 2027")
        val unknown = mapOf("categoryId" to 0, "name" to "X", "amount" to 1, "date" to 1)
        // An unknown category refuses a recurrent operation with 404 as well.
        assertThat(call("POST", "/spaces/$space/recurrents", unknown, token).status).isEqualTo(404)
    }

    @Test
    fun `currencies are created, updated and deleted`() {
        // E plus eight hex digits, uppercased, gives a code unique to this run.
        val euro = unique("E").uppercase()
        val dollar = unique("D").uppercase()
        call("POST", "/references/currencies", mapOf("code" to euro, "name" to "Euro", "symbol" to "€"), token)
        call("POST", "/references/currencies", mapOf("code" to dollar, "name" to "Dollar", "symbol" to "$"), token)
        // contains rather than containsExactly, since currencies live outside any space and other
        // runs may add their own.
        assertThat(names("/references/currencies", "code")).contains(euro, dollar)

        val update = mapOf("code" to dollar, "name" to "US dollar", "symbol" to "US$")
        assertThat(call("PUT", "/references/currencies/$dollar", update, token).status).isEqualTo(200)
        val updated = call("GET", "/references/currencies/$dollar", token = token).body
        assertThat(updated["name"].asText()).isEqualTo("US dollar")
        assertThat(updated["symbol"].asText()).isEqualTo("US$")
        // The path picks the row: euro is renamed to Euro 2 though the body carries dollar's code,
        // and dollar keeps US dollar.
        call("PUT", "/references/currencies/$euro", mapOf("code" to dollar, "name" to "Euro 2", "symbol" to "€"), token)
        assertThat(call("GET", "/references/currencies/$euro", token = token).body["name"].asText()).isEqualTo("Euro 2")
        assertThat(call("GET", "/references/currencies/$dollar", token = token).body["name"].asText()).isEqualTo("US dollar")

        call("DELETE", "/references/currencies/$euro", token = token)
        assertThat(call("GET", "/references/currencies/$euro", token = token).status).isEqualTo(404)
        val unknown = mapOf("code" to "NONE", "name" to "None", "symbol" to "?")
        // A PUT on an unknown code answers 404 instead of creating it.
        assertThat(call("PUT", "/references/currencies/NONE", unknown, token).status).isEqualTo(404)
    }
}
