/*
 * Declares the data access contract for goals, their components and the links between goals and
 * transactions. Lookups and goal deletion are scoped by space id, while component changes and
 * transaction links are keyed by goal id.
 */
package space.welvetix.finance.repos

import space.welvetix.finance.models.Goal

interface GoalRepo {

    fun findAllBySpaceId(spaceId: Int): List<Goal>
    fun findBySpaceIdAndId(spaceId: Int, id: Int): Goal?
    fun create(goal: Goal, createdById: Int): Int
    fun update(goal: Goal, updatedById: Int)
    fun delete(spaceId: Int, id: Int)
    fun getComponents(spaceId: Int, goalId: Int): List<Goal.GoalComponent>
    fun getComponent(spaceId: Int, goalId: Int, id: Int): Goal.GoalComponent?
    fun createComponent(goalId: Int, component: Goal.GoalComponent, createdById: Int): Int
    fun updateComponent(
        goalId: Int,
        componentId: Int,
        component: Goal.GoalComponent,
        updatedById: Int
    )
    fun deleteComponent(goalId: Int, componentId: Int)
    fun assignTransaction(goalId: Int, transactionId: Int)
    fun refuseTransaction(goalId: Int, transactionId: Int)

}
