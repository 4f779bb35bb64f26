/*
 * Exposes create, read, update and delete for categories nested under a space. Each handler passes
 * the path spaceId, plus categoryId where present, to CategoryService. It then converts the
 * returned Category models to CategoryDTO through the mapper extension. The class also declares an
 * OpenAPI HTTP bearer scheme named bearerAuth with JWT format, which endpoints can reference in
 * the generated documentation.
 */
package space.welvetix.finance.api

import io.swagger.v3.oas.annotations.enums.SecuritySchemeType
import io.swagger.v3.oas.annotations.security.SecurityScheme
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.CategoryDTO
import space.welvetix.finance.mappers.CategoryMapper.toDto
import space.welvetix.finance.models.Category
import space.welvetix.finance.services.CategoryService

@RestController
@RequestMapping("/spaces/{spaceId}/categories")
@SecurityScheme(
    type = SecuritySchemeType.HTTP,
    name = "bearerAuth",
    scheme = "bearer",
    bearerFormat = "JWT"
)
class CategoryController(
    private val categoryService: CategoryService,
) {
    @GetMapping
    fun getCategories(@PathVariable spaceId: Int): List<CategoryDTO> {
        return categoryService.getCategories(spaceId).map { it.toDto() }
    }

    @GetMapping("/{categoryId}")
    fun getCategory(@PathVariable spaceId: Int, @PathVariable categoryId: Int): CategoryDTO {
        // Both the space id and the category id come from the path, so the lookup is scoped to
        // that space.
        return categoryService.getCategory(spaceId, categoryId).toDto()
    }

    @PostMapping
    fun createCategory(@PathVariable spaceId: Int, @RequestBody categoryDTO: CategoryDTO.CreateCategoryDTO): CategoryDTO {
        return categoryService.createCategory(spaceId, categoryDTO).toDto()
    }

    @PostMapping("/_many")
    fun createManyCategory(@PathVariable spaceId: Int, @RequestBody categoryDTOs: List<Category.CategoryEtalon>): List<CategoryDTO> {
        // Calls createEtalonCategoriesForSpace with only the spaceId and returns every category it
        // produces, each mapped to a DTO.
        return categoryService.createEtalonCategoriesForSpace(spaceId).map { it.toDto() }
    }

    @PutMapping("/{categoryId}")
    fun updateCategory(
        @PathVariable spaceId: Int,
        @PathVariable categoryId: Int,
        @RequestBody categoryDTO: CategoryDTO.UpdateCategoryDTO,
    ): CategoryDTO {
        // The category id comes from the path and is passed next to the body rather than inside
        // it.
        return categoryService.updateCategory(spaceId, categoryId, categoryDTO).toDto()
    }

    @DeleteMapping("/{categoryId}")
    fun deleteCategory(@PathVariable spaceId: Int, @PathVariable categoryId: Int) {
        // The handler returns nothing, so a successful delete gives an empty response.
        categoryService.deleteCategory(spaceId, categoryId)
    }
}
