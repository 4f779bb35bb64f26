/*
 * Provides goal, goal-component and goal-transaction operations scoped to one space. Every method
 * first gets the caller's id from AuthService and looks up the space with that id and the user. A
 * null result becomes NotFoundException before any goal data is read or written. Component and
 * transaction methods also confirm that the goal belongs to the space, and transaction methods
 * confirm the same for the transaction, before handing off to GoalRepo. Creates and updates also
 * pass the user id to the repository.
 */
package space.welvetix.finance.services

import org.springframework.stereotype.Service
import space.welvetix.finance.dtos.GoalDTO
import space.welvetix.finance.models.Goal
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.repos.GoalRepo
import space.welvetix.finance.repos.SpaceRepo
import space.welvetix.finance.repos.TransactionRepo

@Service
class GoalServiceImpl(
    private val goalRepo: GoalRepo,
    private val spaceRepo: SpaceRepo,
    private val authService: AuthService,
    private val transactionRepo: TransactionRepo
) : GoalService {
    override fun findAllBySpaceId(spaceId: Int): List<Goal> {
        val userId = authService.getSecurityUserId()
        // The space found here is discarded. The lookup only serves as the access check, and the
        // caller gets a 404-style exception instead of an empty list.
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")

        return goalRepo.findAllBySpaceId(spaceId)
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): Goal {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")

        // The goal is looked up by both space and goal id, so an id that exists only under another
        // space also ends in NotFoundException.
        return goalRepo.findBySpaceIdAndId(spaceId, id) ?: throw NotFoundException("Goal $id not found")
    }

    override fun create(spaceId: Int, goal: GoalDTO.CreateGoalDTO): Int {
        val userId = authService.getSecurityUserId()
        // The space entity is kept here because the new Goal must reference it.
        val space = spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")

        // The DTO's date becomes the goal's untilDate, and the Int returned by goalRepo.create is
        // passed back to the caller.
        return goalRepo.create(
            Goal(
                space = space,
                type = goal.type,
                name = goal.name,
                description = goal.description,
                amount = goal.amount,
                untilDate = goal.date,
            ), userId
        )
    }

    override fun update(spaceId: Int, goalId: Int, goal: GoalDTO.UpdateGoalDTO) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        // The stored goal is loaded so that copy keeps its id, space and any other stored fields,
        // replacing only type, name, description, amount and untilDate.
        val existingGoal = goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")

        goalRepo.update(
            existingGoal.copy(
                type = goal.type,
                name = goal.name,
                description = goal.description,
                amount = goal.amount,
                untilDate = goal.date,
            ), userId)
    }

    /**
     * Only the space is checked. The goal is not looked up first, and goalRepo.delete receives
     * both the space id and the goal id.
     */
    override fun delete(spaceId: Int, id: Int) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.delete(spaceId, id)
    }

    override fun getComponents(spaceId: Int, goalId: Int): List<Goal.GoalComponent> {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        // Confirming the goal first separates two cases: a goal outside the space throws, while an
        // existing goal with no components returns whatever getComponents yields for it.
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        return goalRepo.getComponents(spaceId, goalId)
    }

    override fun getComponent(spaceId: Int, goalId: Int, id: Int): Goal.GoalComponent? {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        // Unlike the goal lookup above, a missing component is not turned into an exception. The
        // nullable result from the repository is returned as is.
        return goalRepo.getComponent(spaceId, goalId, id)
    }

    override fun createComponent(spaceId: Int, goalId: Int, component: Goal.GoalComponent): Int {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        // The repository call takes only goalId. Its tie to the space is established by the goal
        // check on the line before.
        return goalRepo.createComponent(goalId, component, userId)
    }

    override fun updateComponent(spaceId: Int, goalId: Int, component: Goal.GoalComponent) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")

        // The !! throws a NullPointerException when the incoming component has no id, before the
        // stored component is fetched.
        val existingComponent = goalRepo.getComponent(spaceId, goalId, component.id!!) ?: throw NotFoundException("Component ${component.id} not found")
        // The copy keeps the stored component's id and any other fields not listed, taking only
        // name, amount, isDone and date from the request.
        val updatedComponent = existingComponent.copy(
            name = component.name,
            amount = component.amount,
            isDone = component.isDone,
            date = component.date,
        )
        goalRepo.updateComponent(goalId, updatedComponent.id!!, updatedComponent, userId)
    }

    override fun deleteComponent(spaceId: Int, goalId: Int, id: Int) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        // The component is checked first so that a missing or foreign component id raises
        // NotFoundException rather than reaching deleteComponent.
        goalRepo.getComponent(spaceId, goalId, id) ?: throw NotFoundException("Component $id not found")
        goalRepo.deleteComponent(goalId, id)
    }

    override fun assignTransaction(spaceId: Int, goalId: Int, transactionId: Int) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        // The transaction must belong to the same space as the goal, so a goal is never linked to
        // a transaction from another space through this method.
        transactionRepo.findBySpaceIdAndId(spaceId, transactionId) ?: throw NotFoundException("Transaction $transactionId not found")
        goalRepo.assignTransaction(goalId, transactionId)
    }

    /**
     * This runs the same three checks as assignTransaction, then calls refuseTransaction on
     * GoalRepo for the goal and transaction pair.
     */
    override fun refuseTransaction(spaceId: Int, goalId: Int, transactionId: Int) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space $spaceId not found")
        goalRepo.findBySpaceIdAndId(spaceId, goalId) ?: throw NotFoundException("Goal $goalId not found")
        transactionRepo.findBySpaceIdAndId(spaceId, transactionId) ?: throw NotFoundException("Transaction $transactionId not found")
        goalRepo.refuseTransaction(goalId, transactionId)
    }
}
