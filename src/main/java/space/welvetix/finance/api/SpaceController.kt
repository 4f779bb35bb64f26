/*
 * Exposes create, read, update and delete endpoints under /spaces, passing each call straight to
 * SpaceService and turning the entities it returns into SpaceDTO through the SpaceMapper toDto
 * extension. Nothing here catches exceptions, so errors thrown by the service reach the
 * @RestControllerAdvice handler, which builds the error response.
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
import space.welvetix.finance.dtos.SpaceDTO
import space.welvetix.finance.mappers.SpaceMapper.toDto
import space.welvetix.finance.services.SpaceService

/**
 * The SecurityScheme annotation only registers a bearer JWT scheme named bearerAuth in the
 * generated OpenAPI description; it does not check tokens itself.
 */
@RestController
@RequestMapping("/spaces")
@SecurityScheme(type = SecuritySchemeType.HTTP, name = "bearerAuth", scheme = "bearer", bearerFormat = "JWT")
class SpaceController(private val spaceService: SpaceService) {
    @GetMapping
    fun getSpaces(): List<SpaceDTO> {
        return spaceService.getSpaces().map { space -> space.toDto() }
    }

    @GetMapping("/{spaceId}")
    fun getSpace(@PathVariable spaceId: Int): SpaceDTO {
        return spaceService.getSpace(spaceId).toDto()
    }

    @PostMapping
    fun createSpace(@RequestBody space: SpaceDTO.CreateSpaceDTO): Map<String, Int> {
        // The single-entry map becomes a JSON object, so a service result of 7 gives {"id":7}.
        return mapOf("id" to spaceService.createSpace(space))
    }

    @PutMapping("/{spaceId}")
    fun updateSpace(@PathVariable spaceId: Int, @RequestBody space: SpaceDTO.UpdateSpaceDTO): Map<String, Int> {
        return mapOf("id" to spaceService.updateSpace(spaceId, space))
    }

    @DeleteMapping("/{spaceId}")
    fun deleteSpace(@PathVariable spaceId: Int) {
        // A Unit return makes Spring answer with an empty body and the default 200 status.
        spaceService.deleteSpace(spaceId)
    }
}
