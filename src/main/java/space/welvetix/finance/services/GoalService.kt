/*
 * Contract for goals within a space, their components, and the linking of transactions to a goal;
 * every method is scoped by space id, and the component and transaction methods also by goal id.
 */
package space.welvetix.finance.services

import space.welvetix.finance.dtos.GoalDTO
import space.welvetix.finance.models.Goal
import space.welvetix.finance.models.NotFoundException

interface GoalService {
    fun findAllBySpaceId(spaceId: Int): List<Goal>
    @Throws(NotFoundException::class)
    fun findBySpaceIdAndId(spaceId: Int, id: Int): Goal
    fun create(spaceId: Int, goal: GoalDTO.CreateGoalDTO): Int
    fun update(spaceId: Int, goalId: Int, goal: GoalDTO.UpdateGoalDTO)
    fun delete(spaceId: Int, id: Int)
    @Throws(NotFoundException::class)
    fun getComponents(spaceId: Int, goalId: Int): List<Goal.GoalComponent>
    @Throws(NotFoundException::class)
    fun getComponent(spaceId: Int, goalId: Int, id: Int): Goal.GoalComponent?
    fun createComponent(spaceId: Int, goalId: Int, component: Goal.GoalComponent): Int
    fun updateComponent(spaceId: Int, goalId: Int, component: Goal.GoalComponent)
    @Throws(NotFoundException::class)
    fun deleteComponent(spaceId: Int, goalId: Int, id: Int)
    @Throws(NotFoundException::class)
    fun assignTransaction(spaceId: Int, goalId: Int, transactionId: Int)
    @Throws(NotFoundException::class)
    fun refuseTransaction(spaceId: Int, goalId: Int, transactionId: Int)
}
