/*
 * Reads and writes spaces in the finance schema with named-parameter SQL. Both read methods run
 * the same join, which yields one row per space and participant. shortRowMapper turns each row
 * into a SpaceShortInfoDTO, and collectParticipants folds rows that share a space id into one
 * Space with a merged participant set. Writes insert the space and then batch-insert its
 * participant links using the id returned by the insert. Updates touch only the name and audit
 * columns, and delete sets is_deleted, which both queries filter out.
 */
package space.welvetix.finance.repos

import org.springframework.jdbc.core.RowMapper
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import space.welvetix.finance.dtos.SpaceDTO
import space.welvetix.finance.models.Space
import space.welvetix.finance.models.User

/**
 * Spring injects UserRepo, which only spaceRowMapper uses, and the JDBC template that runs every
 * statement in this class.
 */
@Repository
class SpaceRepoImpl(
    private val userRepo: UserRepo,
    private val jdbcTemplate: NamedParameterJdbcTemplate,
) : SpaceRepo {
    /**
     * Maps a full spaces row joined with its owner's username, first_name and password, and makes
     * one findParticipantsBySpace call for each mapped row.
     */
    private fun spaceRowMapper() = RowMapper { rs, _ ->
        Space(
            id = rs.getInt("id"),
            name = rs.getString("name"),
            owner = User(
                id = rs.getInt("owner_id"),
                username = rs.getString("username"),
                firstName = rs.getString("first_name"),
                password = rs.getString("password"),
            ),
            participants = userRepo.findParticipantsBySpace(rs.getInt("id")).toSet(),
            isDeleted = rs.getBoolean("is_deleted"),
            createdAt = rs.getTimestamp("created_at").toInstant(),
            updatedAt = rs.getTimestamp("updated_at").toInstant(),
        )
    }

    /**
     * Column labels here must match the s_/sp_ aliases selected by both find queries; owner,
     * participant and createdBy are built from id, username and first name only.
     */
    private fun shortRowMapper() = RowMapper { rs, _ ->
        SpaceDTO.SpaceShortInfoDTO(
            id = rs.getInt("s_id"),
            name = rs.getString("s_name"),
            isOwner = rs.getBoolean("s_is_owner"),
            owner = User(
                id = rs.getInt("s_owner_id"),
                username = rs.getString("s_owner_username"),
                firstName = rs.getString("s_owner_firstname"),
            ),
            participant = User(
                id = rs.getInt("sp_uid"),
                username = rs.getString("sp_username"),
                firstName = rs.getString("sp_first_name"),
            ),
            createdAt = rs.getTimestamp("s_created_at").toInstant(),
            updatedAt = rs.getTimestamp("s_updated_at")?.toInstant(),
            createdBy = User(
                id = rs.getInt("s_created_by"),
                username = rs.getString("s_created_by_username"),
                firstName = rs.getString("s_created_by_firstname"),
            ),
            updatedBy = if (rs.getInt("s_updated_by") != 0) {
                // getInt returns 0 for SQL NULL, so s_updated_by = 0 means the left join found no
                // updater and updatedBy becomes null; a space that was never updated therefore
                // maps to updatedBy = null, and updatedAt is null through the safe call above.
                User(
                    id = rs.getInt("s_updated_by"),
                    username = rs.getString("s_updated_by_username"),
                    firstName = rs.getString("s_updated_by_firstname"),
                )
            } else null,
        )
    }

    // Each row carries one participant; rows of the same space are merged into one Space.
    private fun collectParticipants(spaces: List<SpaceDTO.SpaceShortInfoDTO>): List<Space> {
        // Keyed by space id; mutableMapOf keeps insertion order, so spaces come out in the order
        // their first row appeared in the result set.
        val spaceMap = mutableMapOf<Int, Space>()
        for (space in spaces) {
            val existing = spaceMap[space.id]
            if (existing == null) {
                spaceMap[space.id] = Space(
                    id = space.id,
                    name = space.name,
                    owner = space.owner,
                    participants = setOf(space.participant),
                    createdAt = space.createdAt,
                    createdBy = space.createdBy,
                    updatedAt = space.updatedAt,
                    updatedBy = space.updatedBy,
                )
            } else {
                // copy rebuilds the Space with a new read-only set, and duplicate participants
                // collapse; for example, rows (5,A), (5,B), (7,A) give space 5 with {A,B} and
                // space 7 with {A}. The DTO's isOwner flag is not carried into Space.
                spaceMap[space.id] = existing.copy(
                    participants = existing.participants + space.participant
                )
            }
        }
        return spaceMap.values.toList()
    }

    /**
     * Returns every non-deleted space the user owns or takes part in. Because spaces_participants
     * is inner-joined, a space with no participant rows produces no rows and is absent from the
     * result.
     */
    override fun findSpacesAvailableForUser(userId: Int): List<Space> {
        // One user_id parameter drives the s_is_owner flag, the owner check and the participant
        // subquery, and the participant join fans out one row per participant.
        val sql = """          select s.id                  as s_id,
               s.name                as s_name,
               s.created_at          as s_created_at,
               s.owner_id = :user_id as s_is_owner,
               s.owner_id            as s_owner_id,
               ou.username           as s_owner_username,
               ou.first_name         as s_owner_firstname,
               sp.participants_id    as sp_uid,
               u.username            as sp_username,
               u.first_name          as sp_first_name,
               s.created_at          as s_created_at,
               s.created_by_id       as s_created_by,
               cau.username          as s_created_by_username,
               cau.first_name        as s_created_by_firstname,
               s.updated_at          as s_updated_at,
               s.updated_by_id       as s_updated_by,
               uau.username          as s_updated_by_username,
               uau.first_name        as s_updated_by_firstname

        from finance.spaces s
                 join finance.users ou on s.owner_id = ou.id
                 join finance.spaces_participants sp on sp.space_id = s.id
                 join finance.users u on sp.participants_id = u.id
                 left join finance.users cau on s.created_by_id = cau.id
                 left join finance.users uau on s.updated_by_id = uau.id
        where (s.owner_id = :user_id
           or s.id in (select space_id from finance.spaces_participants where participants_id = :user_id))
            and s.is_deleted = false
        group by s.id, ou.username, ou.first_name, sp.participants_id, u.username, u.first_name, cau.username, cau.first_name,
                 uau.username, uau.first_name;"""
        val params = mapOf("user_id" to userId)
        val spaces: List<SpaceDTO.SpaceShortInfoDTO> = jdbcTemplate.query(sql, params, shortRowMapper())
        // Merges the per-participant rows into one Space for each space id.
        return collectParticipants(spaces)
    }

    /**
     * Same query as findSpacesAvailableForUser, narrowed to one space id. Returns null when the
     * space is missing or soft-deleted, or when the user neither owns it nor takes part in it.
     */
    override fun findSpaceById(id: Int, userId: Int): Space? {
        val sql = """
        select s.id                  as s_id,
       s.name                as s_name,
       s.created_at          as s_created_at,
       s.owner_id = :user_id as s_is_owner,
       s.owner_id            as s_owner_id,
       ou.username           as s_owner_username,
       ou.first_name         as s_owner_firstname,
       sp.participants_id    as sp_uid,
       u.username            as sp_username,
       u.first_name          as sp_first_name,
       s.created_at          as s_created_at,
       s.created_by_id       as s_created_by,
       cau.username          as s_created_by_username,
       cau.first_name        as s_created_by_firstname,
        s.updated_at          as s_updated_at,
       s.updated_by_id       as s_updated_by,
       uau.username          as s_updated_by_username,
       uau.first_name        as s_updated_by_firstname

from finance.spaces s
         join finance.users ou on s.owner_id = ou.id
         join finance.spaces_participants sp on sp.space_id = s.id
         join finance.users u on sp.participants_id = u.id
         left join finance.users cau on s.created_by_id = cau.id
         left join finance.users uau on s.updated_by_id = uau.id
where (s.owner_id = :user_id
   or s.id in (select space_id from finance.spaces_participants where participants_id = :user_id))
    and s.is_deleted = false and s.id = :spaceId
group by s.id, ou.username, ou.first_name, sp.participants_id, u.username, u.first_name, cau.username, cau.first_name,
         uau.username, uau.first_name;
    """.trimIndent()
        val params = mapOf(
            "spaceId" to id,
            "user_id" to userId
        )
        val spaces: List<SpaceDTO.SpaceShortInfoDTO> = jdbcTemplate.query(sql, params, shortRowMapper())
        // Every row shares the same s_id, so collectParticipants yields at most one Space.
        return collectParticipants(spaces).firstOrNull()
    }

    /**
     * Inserts the space with is_deleted false and the given creator, then links only the
     * participants the caller passed; the owner is not added to spaces_participants here.
     */
    override fun create(space: Space, createdById: Int): Int {
        val sql =
                "insert into finance.spaces (name, owner_id, is_deleted, created_by_id) values (:name, :owner_id, :is_deleted, :created_by_id)\n" +
                "RETURNING id"
        val params = mapOf(
            "name" to space.name,
            "owner_id" to space.owner.id,
            "is_deleted" to false,
            "created_by_id" to createdById
        )
        // RETURNING id makes the insert produce a single value, which queryForObject reads as the
        // new space id.
        val createdSpaceId = jdbcTemplate.queryForObject(sql, params, Int::class.java)

        if (space.participants.isNotEmpty()) {
            // Every participant needs an id: a null id throws IllegalArgumentException while the
            // batch is built, before any link is inserted.
            val batchParams = space.participants.map {
                mapOf(
                    "spaceId" to createdSpaceId,
                    "participantId" to (it.id ?: throw IllegalArgumentException("participant.id is null"))
                )
            }

            // One batch runs the insert once for each parameter map, one (spaceId, participantId)
            // link per participant.
            jdbcTemplate.batchUpdate(
                """
        INSERT INTO finance.spaces_participants (space_id, participants_id)
        VALUES (:spaceId, :participantId)
        """.trimIndent(),
                batchParams.toTypedArray()
            )
        }
        // queryForObject has a nullable Kotlin type, so the id is asserted non-null here.
        return createdSpaceId!!
    }

    /**
     * Changes only the name, the updater and updated_at, which the database sets with now(); the
     * owner and participants stay as they were. Returns the space's own id rather than the
     * affected-row count, so space.id must be non-null.
     */
    override fun update(space: Space, updatedById: Int): Int {
        val sql =
            "update finance.spaces set name = :name, updated_by_id = :updated_by_id, updated_at = now() where  id = :spaceId"
        val params = mapOf(
            "name" to space.name,
            "spaceId" to space.id,
            "updated_by_id" to updatedById
        )
        jdbcTemplate.update(sql, params)
        return space.id!!
    }


    /**
     * Soft delete: the row stays, but is_deleted = true hides it from both find queries, and
     * participant links are left in place.
     */
    override fun delete(id: Int) {
        val sql = "update finance.spaces set is_deleted = true where id = :id"
        val params = mapOf("id" to id)
        jdbcTemplate.update(sql, params)
    }
}
