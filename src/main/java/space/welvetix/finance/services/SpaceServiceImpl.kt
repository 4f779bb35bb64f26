/*
 * Handles spaces for the current user, who is resolved through AuthService for each operation.
 * getSpace acts as the access check for the others: checkSpace, updateSpace and deleteSpace all
 * call it first, and it throws NotFoundException when SpaceRepo finds no space for the id and
 * user. Create, update and delete run inside Spring transactions.
 */
package space.welvetix.finance.services

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import space.welvetix.finance.dtos.SpaceDTO
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.models.Space
import space.welvetix.finance.repos.SpaceRepo

@Service
class SpaceServiceImpl(
    private val authService: AuthService,
    private val spaceRepo: SpaceRepo,
    private val categoryService: CategoryService
) : SpaceService {
    override fun checkSpace(spaceId: Int): Space {
        return getSpace(spaceId)
    }

    override fun getSpaces(): List<Space> {
        val user = authService.getSecurityUserId()
        return spaceRepo.findSpacesAvailableForUser(user)
    }

    override fun getSpace(id: Int): Space {
        val user = authService.getSecurityUserId()
        return spaceRepo.findSpaceById(id, user) ?: throw NotFoundException("Space with id $id not found")
    }

    @Transactional
    override fun createSpace(space: SpaceDTO.CreateSpaceDTO): Int {
        // The full user entity is needed here because the creator becomes both the owner and the
        // only participant of the new space.
        val user = authService.getSecurityUser()
        val savedSpace = spaceRepo.create(
            Space(
                name = space.name,
                owner = user,
                participants = setOf(user)
            ), authService.getSecurityUserId()
        )
        // Starter categories are created with the Int id returned by create, within the same
        // transaction as the space insert.
        if (space.createBasicCategories) {
            categoryService.createEtalonCategoriesForSpace(savedSpace)
        }

        return savedSpace
    }

    @Transactional
    override fun updateSpace(spaceId: Int, space: SpaceDTO.UpdateSpaceDTO): Int {
        val userId = authService.getSecurityUserId()
        val existingSpace = getSpace(spaceId)
        // The space is rebuilt from the stored one, changing only the name. Owner, participants,
        // deleted flag and creation fields are carried over. The Int returned by spaceRepo.update
        // is passed back.
        return spaceRepo.update(
            Space(
                id = existingSpace.id,
                name = space.name,
                owner = existingSpace.owner,
                participants = existingSpace.participants,
                isDeleted = existingSpace.isDeleted,
                createdBy = existingSpace.createdBy,
                createdAt = existingSpace.createdAt
            ), userId
        )
    }

    @Transactional
    override fun deleteSpace(spaceId: Int) {
        // This is the access check. If the space is not found for this user, an exception is
        // thrown before delete is reached.
        getSpace(spaceId)
        spaceRepo.delete(spaceId)
    }
}
