/*
 * Handles recurrent operations inside a space, checking the caller's access before each repository
 * call. The user id from AuthService and the space id are passed to SpaceRepo, and a missing space
 * becomes NotFoundException. Create and update also resolve the category through CategoryService,
 * using the same space id, before anything is written. Delete reuses findBySpaceIdAndId for its
 * checks, then deletes by operation id alone.
 */
package space.welvetix.finance.services

import org.springframework.stereotype.Service
import space.welvetix.finance.dtos.RecurrentOperationDTO
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.models.RecurrentOperation
import space.welvetix.finance.repos.RecurrentOperationRepo
import space.welvetix.finance.repos.SpaceRepo

@Service
class RecurrentOperationServiceImpl(
    private val authService: AuthService,
    private val spaceRepo: SpaceRepo,
    private val recurrentOperationRepo: RecurrentOperationRepo,
    private val categoryService: CategoryService
) : RecurrentOperationService {
    override fun findBySpaceId(spaceId: Int): List<RecurrentOperation> {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Cannot find space with id $spaceId")

        return recurrentOperationRepo.findAllBySpaceId(spaceId)
    }

    override fun findBySpaceIdAndId(spaceId: Int, id: Int): RecurrentOperation {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Cannot find space with id $spaceId")

        // Searching by both ids means an operation that belongs to a different space is reported
        // as not found.
        return recurrentOperationRepo.findBySpaceIdAndId(spaceId, id)
            ?: throw NotFoundException("Cannot find recurrent operation with id $id")
    }

    override fun create(spaceId: Int, operation: RecurrentOperationDTO.CreateRecurrentOperationDTO): Int {
        val userId = authService.getSecurityUserId()
        val space = spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Cannot find space with id $spaceId")
        // The category is resolved for this space before the insert, so any exception from
        // getCategory stops creation with nothing written.
        val category = categoryService.getCategory(spaceId, operation.categoryId)

        return recurrentOperationRepo.create(
            RecurrentOperation(
                space = space,
                category = category,
                name = operation.name,
                amount = operation.amount,
                date = operation.date,
            ), userId
        )
    }

    override fun update(spaceId: Int, operationId: Int, operation: RecurrentOperationDTO.UpdateRecurrentOperationDTO) {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Cannot find space with id $spaceId")
        // The resolved category replaces the stored one. The copy below keeps the stored
        // operation's id, space and other unlisted fields.
        val newCategory = categoryService.getCategory(spaceId, operation.categoryId)
        val existingOperation = recurrentOperationRepo.findBySpaceIdAndId(spaceId, operationId)
            ?: throw NotFoundException("Cannot find operation with id $operationId")

        recurrentOperationRepo.update(
            existingOperation.copy(
                category = newCategory,
                name = operation.name,
                amount = operation.amount,
                date = operation.date,
            ), userId
        )
    }

    override fun delete(spaceId: Int, id: Int) {
        // The result is discarded. The call performs the space check and the operation-in-space
        // check and throws NotFoundException if either fails, so the delete by bare id below runs
        // only after both pass.
        findBySpaceIdAndId(spaceId, id)
        recurrentOperationRepo.delete(id)
    }
}
