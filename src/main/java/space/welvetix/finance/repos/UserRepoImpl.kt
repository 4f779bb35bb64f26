/*
 * Implements UserRepo with named-parameter JDBC over finance.users. Every finder selects whole
 * rows and maps them by column name through one row mapper, so a joined query works as long as the
 * users columns are present. create inserts the user, then writes the generated id back into the
 * given User and returns that same object. deleteById deactivates a user instead of removing the
 * row.
 */
package space.welvetix.finance.repos

import java.sql.ResultSet
import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.models.User

@Repository
class UserRepoImpl(
    private val jdbcTemplate: NamedParameterJdbcTemplate
): UserRepo {
    /**
     * getLong turns a NULL tg_id into 0. reg_date, created_at and updated_at must be non-null,
     * because a NULL date or timestamp makes toLocalDate or toInstant throw.
     */
    private fun userRowMapper(): RowMapper<User> =
        RowMapper { rs: ResultSet, _ ->
            val id = rs.getInt("id")
            val username = rs.getString("username")
            val firstName = rs.getString("first_name")
            val tgId = rs.getLong("tg_id")
            val tgUserName = rs.getString("tg_user_name")
            val photoUrl = rs.getString("photo_url")
            val password = rs.getString("password")
            val isActive = rs.getBoolean("is_active")
            val regDate = rs.getDate("reg_date").toLocalDate()
            val createdAt = rs.getTimestamp("created_at").toInstant()
            val updatedAt = rs.getTimestamp("updated_at").toInstant()
            // a missing or non-text roles array becomes an empty list
            val roles = (rs.getArray("roles")?.array as? Array<String>)?.toList() ?: emptyList()

            User(
                id = id,
                username = username,
                firstName = firstName,
                tgId = tgId,
                tgUserName = tgUserName,
                photoUrl = photoUrl,
                password = password,
                isActive = isActive,
                regDate = regDate,
                createdAt = createdAt,
                updatedAt = updatedAt,
                roles = roles
            )
        }

    override fun findAll(): List<User> {
        // Returns the newest users first, ordered by created_at.
        val sql = "select * from finance.users order by created_at desc"
        return jdbcTemplate.query(sql, userRowMapper())
    }

    override fun findById(id: Int): User? {
        val sql = "select * from finance.users where id = :userId"
        return jdbcTemplate.query(sql, mapOf("userId" to id), userRowMapper()).firstOrNull()
    }

    override fun findByUsername(username: String): User? {
        val sql = "select * from finance.users where username = :username"
        return jdbcTemplate.query(sql, mapOf("username" to username), userRowMapper()).firstOrNull()
    }

    override fun findParticipantsBySpace(spaceId: Int): Set<User> {
        // select * also brings back the spaces_participants columns, but the mapper reads only the
        // users columns it names. The resulting list is turned into a set.
        val sql = "select * from finance.users u join finance.spaces_participants sp on sp.participants_id = u.id where sp.space_id = :spaceId"
        return jdbcTemplate.query(sql, mapOf("spaceId" to spaceId), userRowMapper()).toSet()
    }

    override fun findByTgId(tgId: Long): User? {
        val sql = "select * from finance.users u where tg_id = :tgId"
        val params = mapOf("tgId" to tgId)
        return jdbcTemplate.query(sql, params, userRowMapper()).firstOrNull()
    }

    override fun create(user: User): User {
        // roles, created_at and updated_at are not written here. The generated key comes back
        // through RETURNING, and the caller's User is changed in place and returned.
        val sql = "insert into finance.users(username, first_name, tg_id, tg_user_name, photo_url, password, is_active, reg_date) values (:username, :firstname, :tg_id, :tg_user_name, :photo_url, :password, :isActive, :regDate) returning ID"
        val params = mapOf(
            "username" to user.username,
            "firstname" to user.firstName,
            "tg_id" to user.tgId,
            "tg_user_name" to user.tgUserName,
            "photo_url" to user.photoUrl,
            "password" to user.password,
            "isActive" to user.isActive,
            "regDate" to user.regDate,
        )
        val savedId = jdbcTemplate.queryForObject(sql, params, Int::class.java)
        user.id = savedId
        return user
    }

    override fun update(user: User): User {
//        Todo реализовать
        TODO("Not yet implemented")
    }

    override fun deleteById(id: Long) {
        // This only clears is_active, so the row stays. The finders above do not filter on
        // is_active, so a deactivated user is still found.
        val sql = "update finance.users set is_active = false where id = :id"
        jdbcTemplate.update(sql, mapOf("id" to id))
    }

}
