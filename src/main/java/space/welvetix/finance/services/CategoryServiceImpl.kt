/*
 * Implements CategoryService on top of CategoryRepo, scoping each call to a space that SpaceRepo
 * finds for the current user id from AuthService. Every method resolves that space first and
 * throws NotFoundException when it is not found. Writes pass the user id to the repository and run
 * in transactions.
 */
package space.welvetix.finance.services

import java.util.ArrayList

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Propagation
import org.springframework.transaction.annotation.Transactional

import space.welvetix.finance.dtos.CategoryDTO
import space.welvetix.finance.models.Category
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.repos.CategoryEtalonRepo
import space.welvetix.finance.repos.CategoryRepo
import space.welvetix.finance.repos.SpaceRepo

@Service
class CategoryServiceImpl(
    private val spaceRepo: SpaceRepo,
    private val categoriesRepo: CategoryRepo,
    private val categoriesEtalonRepo: CategoryEtalonRepo,
    private val authService: AuthService
) : CategoryService {


    override fun getCategories(spaceId: Int): List<Category> {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space with id $spaceId not found")
        return categoriesRepo.findBySpaceId(spaceId)
    }

    override fun getCategory(spaceId: Int, id: Int): Category {
        val userId = authService.getSecurityUserId()
        spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space with id $spaceId not found")
        return categoriesRepo.findBySpaceIdAndId(spaceId, id)
            ?: throw NotFoundException("Category with id $id not found")
    }

    @Transactional
    override fun createCategory(spaceId: Int, category: CategoryDTO.CreateCategoryDTO): Category {
        val userId = authService.getSecurityUserId()
        val space = spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space with id $spaceId not found")
        return categoriesRepo.create(
            Category(
                space = space,
                name = category.name,
                type = category.type,
                description = category.description,
                icon = category.icon
            ),
            userId
        )
    }

    /**
     * NESTED propagation runs this in a savepoint when a transaction is already open, so a failure
     * here can be rolled back without undoing the caller's earlier work; with none open it behaves
     * like a new transaction. Each etalon row becomes one new category in this space, e.g. five
     * template rows give five create calls and a list of five in findAll order.
     */
    @Transactional(propagation = Propagation.NESTED)
    override fun createEtalonCategoriesForSpace(spaceId: Int): List<Category> {
        val userId = authService.getSecurityUserId()
        val space = spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space with id $spaceId not found")
        val categories = categoriesEtalonRepo.findAll()
        val newCategories = ArrayList<Category>()
        categories.forEach {
            newCategories.add(
                categoriesRepo.create(
                    Category(
                        name = it.name,
                        description = it.description,
                        type = it.type,
                        icon = it.icon,
                        space = space
                    ),
                    userId
                )
            )
        }
        return newCategories
    }

    @Transactional
    override fun updateCategory(
        spaceId: Int,
        categoryId: Int,
        category: CategoryDTO.UpdateCategoryDTO
    ): Category {
        val userId = authService.getSecurityUserId()
        val space = spaceRepo.findSpaceById(spaceId, userId) ?: throw NotFoundException("Space with id $spaceId not found")
        // Loads the stored category, throwing NotFoundException if it is absent in this space, so
        // that id, isDeleted, createdBy and createdAt carry over; name, type, description and icon
        // come from the DTO.
        val existingCategory = getCategory(spaceId, categoryId)
        return categoriesRepo.update(
            Category(
                id = existingCategory.id,
                space = space,
                name = category.name,
                type = category.type,
                description = category.description,
                icon = category.icon,
                isDeleted = existingCategory.isDeleted,
                createdBy = existingCategory.createdBy,
                createdAt = existingCategory.createdAt,
            ),
            userId
        )
    }

    @Transactional
    override fun deleteCategory(spaceId: Int, id: Int) {
        // Called only for its checks: it throws when the space or category is not found, so delete
        // runs only for an existing category of this space.
        getCategory(spaceId, id)
        categoriesRepo.delete(id)
    }
}
