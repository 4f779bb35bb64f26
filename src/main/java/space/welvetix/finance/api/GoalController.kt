/*
 * Routes goal requests under /spaces/{spaceId}/goals to GoalService, covering goals, their
 * components and the links between goals and transactions. Goal reads go through GoalMapper into
 * GoalDTO, while component endpoints take and return Goal.GoalComponent models directly. Create
 * and update handlers answer with a one-entry map holding the id, so clients get an id field
 * rather than the full object.
 */
package space.welvetix.finance.api

import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.GoalDTO
import space.welvetix.finance.mappers.GoalMapper.toDto
import space.welvetix.finance.models.Goal
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.services.GoalService

@RestController
@RequestMapping("/spaces/{spaceId}/goals")
class GoalController(
    private val goalService: GoalService,
) {

    @GetMapping()
    fun findAll(@PathVariable spaceId: Int): List<GoalDTO> {
        return goalService.findAllBySpaceId(spaceId).map { it.toDto() }
    }

    @GetMapping("/{goalId}")
    @Throws(NotFoundException::class)
    fun findById(@PathVariable spaceId: Int, @PathVariable goalId: Int): GoalDTO {
        return goalService.findBySpaceIdAndId(spaceId, goalId).toDto()
    }

    @PostMapping
    fun createGoal(@PathVariable spaceId: Int, @RequestBody createGoal: GoalDTO.CreateGoalDTO): Map<String, Int> {
        // The service returns the new goal's id; for example, an id of 7 becomes a response body
        // whose id entry is 7.
        val id = goalService.create(spaceId, createGoal)
        return mapOf("id" to id)
    }

    @PutMapping("/{goalId}")
    fun updateGoal(
        @PathVariable spaceId: Int,
        @PathVariable goalId: Int,
        @RequestBody goal: GoalDTO.UpdateGoalDTO
    ): Map<String, Int> {
        goalService.update(spaceId, goalId, goal)
        // The id sent back is the path goalId; the service call's result plays no part in the
        // response.
        return mapOf("id" to goalId)
    }

    @DeleteMapping("/{goalId}")
    fun deleteGoal(@PathVariable spaceId: Int, @PathVariable goalId: Int) {
        goalService.delete(spaceId, goalId)
    }

    @GetMapping("/{goalId}/components")
    fun findComponents(@PathVariable spaceId: Int, @PathVariable goalId: Int): List<Goal.GoalComponent> {
        return goalService.getComponents(spaceId, goalId)
    }

    @GetMapping("/{goalId}/components/{componentId}")
    fun findComponent(
        @PathVariable spaceId: Int,
        @PathVariable goalId: Int,
        @PathVariable componentId: Int
    ): Goal.GoalComponent? {
        // The return type is nullable and passes on whatever the service yields for this component
        // id.
        return goalService.getComponent(spaceId, goalId, componentId)
    }

    @PostMapping("/{goalId}/components")
    fun createComponent(
        @PathVariable spaceId: Int,
        @PathVariable goalId: Int,
        @RequestBody component: Goal.GoalComponent
    ): Map<String, Int> {
        val id = goalService.createComponent(spaceId, goalId, component)
        return mapOf("id" to id)
    }

    @PutMapping("/{goalId}/components/{componentId}")
    fun updateComponent(
        @PathVariable spaceId: Int,
        @PathVariable goalId: Int,
        @PathVariable componentId: Int,
        @RequestBody component: Goal.GoalComponent
    ): Map<String, Int> {
        // copy(id = componentId) makes the path id win over any id in the body; for example, a
        // body with id 3 sent to /components/9 updates component 9.
        goalService.updateComponent(spaceId, goalId, component.copy(id = componentId))
        return mapOf("id" to componentId)
    }

    @DeleteMapping("/{goalId}/components/{componentId}")
    fun deleteComponent(@PathVariable spaceId: Int, @PathVariable goalId: Int, @PathVariable componentId: Int) {
        goalService.deleteComponent(spaceId, goalId, componentId)
    }

    @PostMapping("/{goalId}/transactions/{transactionId}")
    fun assignTransaction(@PathVariable spaceId: Int, @PathVariable goalId: Int, @PathVariable transactionId: Int) {
        // Linking and unlinking a transaction use the same path and differ only by POST versus
        // DELETE; neither returns a body.
        goalService.assignTransaction(spaceId, goalId, transactionId)
    }

    @DeleteMapping("/{goalId}/transactions/{transactionId}")
    fun refuseTransaction(@PathVariable spaceId: Int, @PathVariable goalId: Int, @PathVariable transactionId: Int) {
        goalService.refuseTransaction(spaceId, goalId, transactionId)
    }
}
