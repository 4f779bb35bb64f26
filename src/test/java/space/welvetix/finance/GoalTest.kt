/*
 * Tests goals and their parts over the HTTP API: goals within a space, the components under a
 * goal, and links between a goal and a transaction of the same space. Each test makes fresh spaces
 * through HttpTestBase, and link rows are counted straight in the database because the API calls
 * here never read them back. Access by another user and ids of 0 are expected to answer 404.
 */
package space.welvetix.finance

import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test

class GoalTest : HttpTestBase() {

    /**
     * Creates an AUTO goal with a fixed amount of 1000 and date 2027-06-01 and returns its id; the
     * description comes from the name, e.g. Car gives Car plan, which the first test checks.
     */
    private fun newGoal(spaceId: Int, name: String): Int =
        call("POST", "/spaces/$spaceId/goals", mapOf("type" to "AUTO", "name" to name, "description" to "$name plan",
            "amount" to 1000, "date" to "2027-06-01"), token).body["id"].asInt()

    /**
     * Counts the link rows of a goal directly in finance.goals_transactions, since no request here
     * lists them.
     */
    private fun links(goalId: Int) = jdbc.queryForObject(
        "select count(*) from finance.goals_transactions where goal_id = :goalId", mapOf("goalId" to goalId), Long::class.java)

    @Test
    fun `goals are created in their space, updated and deleted`() {
        val space = newSpace()
        val other = newSpace()
        val car = newGoal(space, "Car")
        val sea = newGoal(space, "Sea")
        val goals = call("GET", "/spaces/$space/goals", token = token).body
        assertThat(goals.map { it["name"].asText() }).containsExactlyInAnyOrder("Car", "Sea")
        val listedCar = goals.single { it["id"].asInt() == car }
        assertThat(listedCar["description"].asText()).isEqualTo("Car plan")
        assertThat(listedCar["amount"].asInt()).isEqualTo(1000)
        assertThat(listedCar["date"].asText()).isEqualTo("2027-06-01")
        // A goal belongs only to its own space: the second, empty space lists none.
        assertThat(call("GET", "/spaces/$other/goals", token = token).body.size()).isZero()
        val stranger = newUserToken()
        // A user outside the space gets 404 rather than 403, both for reading and for deleting.
        assertThat(call("GET", "/spaces/$space/goals", token = stranger).status).isEqualTo(404)
        assertThat(call("DELETE", "/spaces/$space/goals/$sea", token = stranger).status).isEqualTo(404)

        val update = mapOf("type" to "VACATION", "name" to "Mountains", "description" to "a week", "amount" to 2000, "date" to "2027-09-01")
        assertThat(call("PUT", "/spaces/$space/goals/$sea", update, token).status).isEqualTo(200)
        val updated = call("GET", "/spaces/$space/goals/$sea", token = token).body
        assertThat(listOf("type", "name", "description", "date").map { updated[it].asText() })
            .containsExactly("VACATION", "Mountains", "a week", "2027-09-01")
        assertThat(updated["amount"].asInt()).isEqualTo(2000)

        call("DELETE", "/spaces/$space/goals/$car", token = token)
        assertThat(call("GET", "/spaces/$space/goals/$car", token = token).status).isEqualTo(404)
        // The Sea goal still exists, yet asking for it under another space's path answers 404.
        assertThat(call("GET", "/spaces/$other/goals/$sea", token = token).status).isEqualTo(404)
    }

    @Test
    fun `components are created, read, updated and deleted`() {
        val space = newSpace()
        val goal = newGoal(space, "Car")
        val path = "/spaces/$space/goals/$goal/components"
        val tyres = call("POST", path, mapOf("name" to "Tyres", "amount" to 800), token).body["id"].asInt()
        // isDone and date are optional on create: Tyres omits them, Insurance sets them.
        val insurance = call("POST", path, mapOf("name" to "Insurance", "amount" to 1200, "isDone" to true, "date" to "2027-05-01"), token).body["id"].asInt()
        assertThat(call("GET", path, token = token).body.map { it["name"].asText() }).containsExactlyInAnyOrder("Tyres", "Insurance")
        assertThat(call("GET", "$path/$insurance", token = token).body["isDone"].asBoolean()).isTrue()

        call("PUT", "$path/$tyres", mapOf("name" to "Winter tyres", "amount" to 900, "isDone" to true, "date" to "2027-01-01"), token)
        val updated = call("GET", "$path/$tyres", token = token).body
        // asText renders every field as a string, so the number 900 is compared as "900" and the
        // boolean as "true".
        assertThat(listOf("name", "amount", "isDone", "date").map { updated[it].asText() })
            .containsExactly("Winter tyres", "900", "true", "2027-01-01")

        call("DELETE", "$path/$insurance", token = token)
        assertThat(call("GET", path, token = token).body.map { it["id"].asInt() }).containsExactly(tyres)
        assertThat(call("POST", "/spaces/$space/goals/0/components", mapOf("name" to "X", "amount" to 1), token).status).isEqualTo(404)
    }

    @Test
    fun `a transaction of the space is linked to a goal and unlinked`() {
        val space = newSpace(basicCategories = true)
        val goal = newGoal(space, "Car")
        // basicCategories makes sure the space has at least one category, so index 0 exists.
        val category = call("GET", "/spaces/$space/categories", token = token).body[0]["id"].asInt()
        val transaction = call("POST", "/spaces/$space/transactions",
            mapOf("categoryId" to category, "comment" to "saving", "amount" to 500, "date" to "2026-12-01"), token).body["id"].asInt()

        assertThat(call("POST", "/spaces/$space/goals/$goal/transactions/$transaction", token = token).status).isEqualTo(200)
        assertThat(links(goal)).isEqualTo(1)
        assertThat(call("DELETE", "/spaces/$space/goals/$goal/transactions/$transaction", token = token).status).isEqualTo(200)
        assertThat(links(goal)).isZero()

        // Linking an unknown transaction or an unknown goal, given as id 0, answers 404.
        assertThat(call("POST", "/spaces/$space/goals/$goal/transactions/0", token = token).status).isEqualTo(404)
        assertThat(call("POST", "/spaces/$space/goals/0/transactions/$transaction", token = token).status).isEqualTo(404)

        // a goal with components and a linked transaction is deleted with them
        call("POST", "/spaces/$space/goals/$goal/components", mapOf("name" to "Tyres", "amount" to 800), token)
        call("POST", "/spaces/$space/goals/$goal/transactions/$transaction", token = token)
        call("DELETE", "/spaces/$space/goals/$goal", token = token)
        assertThat(call("GET", "/spaces/$space/goals/$goal", token = token).status).isEqualTo(404)
        // Deleting the goal also removed its link row, so the count for the old goal id drops to
        // zero.
        assertThat(links(goal)).isZero()
    }
}
