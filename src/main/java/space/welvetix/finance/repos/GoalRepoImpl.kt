/*
 * Implements GoalRepo with named-parameter SQL over the finance.goals, finance.goals_components
 * and finance.goals_transactions tables. Two row mappers turn aliased result columns into Goal and
 * GoalComponent objects, and every select aliases its columns to match them. Goals are read
 * without their components or transactions, which getComponents loads in a separate query. Inserts
 * return the generated id through a returning clause. Goal reads and deletes filter by space id,
 * goal updates filter by goal id only, and component changes filter by goal id and component id.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository

import space.welvetix.finance.models.Goal
import space.welvetix.finance.models.User

@Repository
class GoalRepoImpl(
    private val jdbcTemplate: NamedParameterJdbcTemplate
) : GoalRepo {

    /**
     * Reads the g_ and created_by_ aliases produced by the goal selects, and always leaves
     * components and transactions as empty lists. GoalType.valueOf needs the stored type text to
     * match a constant name exactly, which holds for rows written by create and update because
     * they store type.name. g_until_date must be non-null because toLocalDate is called on it
     * directly.
     */
    private val goalRowMapper = RowMapper { rs, _ ->
        Goal(
            id = rs.getInt("g_id"),
            type = Goal.GoalType.valueOf(rs.getString("g_type")),
            name = rs.getString("g_name"),
            description = rs.getString("g_description"),
            amount = rs.getBigDecimal("g_amount"),
            components = listOf(),
            transactions = listOf(),
            untilDate = rs.getDate("g_until_date").toLocalDate(),
            createdBy = User(
                id = rs.getInt("created_by_id"),
                username = rs.getString("created_by_username"),
                firstName = rs.getString("created_by_first_name")
            ),
            createdAt = rs.getTimestamp("g_created_at").toInstant()
        )
    }

    /**
     * Maps the gc_ aliases of the component selects; gc_date must be non-null for the same reason
     * as the goal date.
     */
    private val componentRowMapper = RowMapper { rs, _ ->
        Goal.GoalComponent(
            id = rs.getInt("gc_id"),
            name = rs.getString("gc_name"),
            amount = rs.getBigDecimal("gc_amount"),
            isDone = rs.getBoolean("gc_is_done"),
            date = rs.getDate("gc_date").toLocalDate()
        )
    }

    /**
     * Joins each goal to its creator with an inner join, so a goal whose created_by_id matches no
     * user is not returned. No order by is given, so list order is whatever the database yields.
     */
    override fun findAllBySpaceId(spaceId: Int): List<Goal> {
        val sql =
            """
select  
g.id as g_id,
g.type as g_type,
g.name as g_name,
g.description as g_description,
g.amount as g_amount,
g.until_date as g_until_date,
created_by.id as created_by_id,
created_by.username as created_by_username,
created_by.first_name as created_by_first_name,
g.created_at as g_created_at
from  finance.goals g
join finance.users created_by on g.created_by_id = created_by.id
where g.space_id = :spaceId
""".trimIndent()
        val params = mapOf(
            "spaceId" to spaceId
        )
        return jdbcTemplate.query(sql, params, goalRowMapper)
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): Goal? {
        val sql =
            """
select  
g.id as g_id,
g.type as g_type,
g.name as g_name,
g.description as g_description,
g.amount as g_amount,
g.until_date as g_until_date,
created_by.id as created_by_id,
created_by.username as created_by_username,
created_by.first_name as created_by_first_name,
g.created_at as g_created_at
from  finance.goals g
join finance.users created_by on g.created_by_id = created_by.id
where g.space_id = :spaceId and g.id = :id
""".trimIndent()
        val params = mapOf(
            "spaceId" to spaceId,
            "id" to id
        )
        // The id filter matches at most one goal, so firstOrNull returns it. It returns null when
        // the id is missing or belongs to another space, for example spaceId 3 with a goal stored
        // under space 5.
        return jdbcTemplate.query(sql, params, goalRowMapper).firstOrNull()
    }

    override fun create(goal: Goal, createdById: Int): Int {
        val sql =
            """
insert into finance.goals(
    space_id,
    type,
    name,
    description,
    amount,
    until_date,
    created_by_id
 ) values (
    :space_id,
   :type, 
    :name,
    :description,
    :amount,
    :until_date,
    :created_by_id
 )
returning id""".trimIndent()
        // space_id comes from goal.space and is null when the goal carries no space. The type is
        // stored as the enum name so goalRowMapper can read it back with valueOf.
        val params = mapOf(
            "space_id" to goal.space?.id,
            "type" to goal.type.name,
            "name" to goal.name,
            "description" to goal.description,
            "amount" to goal.amount,
            "until_date" to goal.untilDate,
            "created_by_id" to createdById
        )
        // The returning clause yields one row with the new id; the non-null assertion turns a null
        // result into an exception instead of returning a null id.
        return jdbcTemplate.queryForObject(sql, params, Int::class.java)!!
    }

    /**
     * Overwrites every editable goal column and stamps updated_at with the database clock. The row
     * is chosen by goal.id alone, and a non-matching id updates nothing without raising an error.
     */
    override fun update(goal: Goal, updatedById: Int) {
        val sql =
            """
update finance.goals set 
type = :type,
name = :name,
description = :description,
amount = :amount,
until_date = :until_date,
updated_by_id = :updated_by_id,
updated_at = now()
where id = :id""".trimIndent()
        val params = mapOf(
            "id" to goal.id,
            "type" to goal.type.name,
            "name" to goal.name,
            "description" to goal.description,
            "amount" to goal.amount,
            "until_date" to goal.untilDate,
            "updated_by_id" to updatedById,
        )
        jdbcTemplate.update(sql, params)
    }

    override fun delete(spaceId: Int, id: Int) {
        val sql = "delete from finance.goals where space_id = :spaceId and id = :id\n"
        jdbcTemplate.update(sql, mapOf("spaceId" to spaceId, "id" to id))
    }

    /**
     * The join to finance.goals lets the space filter apply, so passing a goal id from another
     * space returns an empty list rather than that goal's components.
     */
    override fun getComponents(spaceId: Int, goalId: Int): List<Goal.GoalComponent> {
        val sql =
            """
select 
gc.id as gc_id,
gc.name as gc_name,
gc.amount as gc_amount,
gc.is_done as gc_is_done,
gc.date as gc_date
from finance.goals_components gc 
join finance.goals g on gc.goal_id = g.id
where gc.goal_id = :goal_id and g.space_id = :space_id""".trimIndent()
        val params = mapOf(
            "goal_id" to goalId,
            "space_id" to spaceId
        )
        return jdbcTemplate.query(sql, params, componentRowMapper)
    }

    override fun getComponent(spaceId: Int, goalId: Int, id: Int): Goal.GoalComponent? {
        val sql =
            """
select 
gc.id as gc_id,
gc.name as gc_name,
gc.amount as gc_amount,
gc.is_done as gc_is_done,
gc.date as gc_date
from finance.goals_components gc 
join finance.goals g on gc.goal_id = g.id
where gc.goal_id = :goal_id and gc.id = :id and g.space_id = :space_id
""".trimIndent()

        val params = mapOf(
            "goal_id" to goalId,
            "id" to id,
            "space_id" to spaceId
        )
        return jdbcTemplate.query(sql, params, componentRowMapper).firstOrNull()
    }

    override fun createComponent(goalId: Int, component: Goal.GoalComponent, createdById: Int): Int {
        val sql =
            """
insert into finance.goals_components(
goal_id,
name, 
amount, 
is_done,
date,
created_by_id
) values (
:goal_id,
:name,
:amount,
:is_done,
:date,
:created_by_id)
returning id""".trimIndent()

        val params = mapOf(
            "goal_id" to goalId,
            "name" to component.name,
            "amount" to component.amount,
            "is_done" to component.isDone,
            "date" to component.date,
            "created_by_id" to createdById
        )

        return jdbcTemplate.queryForObject(sql, params, Int::class.java)!!
    }

    /**
     * Unlike update, this does not set updated_at. The row must match both goal id and component
     * id, so a component id that sits under a different goal is left unchanged.
     */
    override fun updateComponent(goalId: Int, componentId: Int, component: Goal.GoalComponent, updatedById: Int) {
        val sql =
            """
update finance.goals_components set 
name = :name, 
amount = :amount,
is_done = :is_done,
date = :date,
updated_by_id = :updated_by_id
where goal_id = :goalId and id = :componentId""".trimIndent()

        val params = mapOf(
            "goalId" to goalId,
            "componentId" to componentId,
            "name" to component.name,
            "amount" to component.amount,
            "is_done" to component.isDone,
            "date" to component.date,
            "updated_by_id" to updatedById,
        )
        jdbcTemplate.update(sql, params)
    }

    override fun deleteComponent(goalId: Int, componentId: Int) {
        val sql = "delete from finance.goals_components where goal_id = :goalId and id = :componentId"
        val params = mapOf(
            "goalId" to goalId,
            "componentId" to componentId,
        )
        jdbcTemplate.update(sql, params)
    }

    /**
     * Links a transaction to a goal by inserting a row into the goals_transactions join table,
     * whose transaction column is named transactions_id. refuseTransaction deletes the same pair.
     */
    override fun assignTransaction(goalId: Int, transactionId: Int) {
        val sql =
            """
insert into finance.goals_transactions(goal_id, transactions_id)
values (:goal_id, :transaction_id)""".trimIndent()
        val params = mapOf(
            "goal_id" to goalId,
            "transaction_id" to transactionId
        )
        jdbcTemplate.update(sql, params)
    }

    /**
     * Deletes only the link row for this goal and transaction pair, leaving both the goal and the
     * transaction in place. A missing pair deletes nothing.
     */
    override fun refuseTransaction(goalId: Int, transactionId: Int) {
        val sql =
            """
delete from finance.goals_transactions where goal_id = :goalId and transactions_id = :transactionId""".trimIndent()
        val params = mapOf(
            "goalId" to goalId,
            "transactionId" to transactionId
        )
        jdbcTemplate.update(sql, params)
    }
}
