/*
 * Serves recurring operations for a space at /spaces/{spaceId}/recurrents, passing each call to
 * RecurrentOperationService with the path spaceId. Reads map domain models to
 * RecurrentOperationDTO. Create and update reply with a map holding only the operation id.
 */
package space.welvetix.finance.api

import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.RecurrentOperationDTO
import space.welvetix.finance.mappers.RecurrentOperationMapper.toDto
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.services.RecurrentOperationService

@RestController
@RequestMapping("/spaces/{spaceId}/recurrents")
class RecurrentOperationController(
    private val recurrentOperationService: RecurrentOperationService,
) {

    @GetMapping()
    fun findAll(@PathVariable spaceId: Int): List<RecurrentOperationDTO> {
        return recurrentOperationService.findBySpaceId(spaceId).map { it.toDto() }
    }

    @GetMapping("/{operationId}")
    @Throws(NotFoundException::class)
    fun findById(@PathVariable spaceId: Int, @PathVariable operationId: Int): RecurrentOperationDTO {
        return recurrentOperationService.findBySpaceIdAndId(spaceId, operationId).toDto()
    }

    @PostMapping
    fun createOperation(
        @PathVariable spaceId: Int,
        @RequestBody createOperation: RecurrentOperationDTO.CreateRecurrentOperationDTO,
    ): Map<String, Int> {
        // The service returns the generated id, which is sent back as the single id entry.
        val id = recurrentOperationService.create(spaceId, createOperation)
        return mapOf("id" to id)
    }

    @PutMapping("/{operationId}")
    fun updateOperation(
        @PathVariable spaceId: Int,
        @PathVariable operationId: Int,
        @RequestBody operation: RecurrentOperationDTO.UpdateRecurrentOperationDTO
    ) : Map<String, Int> {
        recurrentOperationService.update(spaceId, operationId, operation)
        // Replies with the path operationId; whatever update returns is not part of the response.
        return mapOf("id" to operationId)

    }

    @DeleteMapping("/{operationId}")
    fun deleteOperation(@PathVariable spaceId: Int, @PathVariable operationId: Int) {
        // The delete is scoped by both spaceId and operationId, and both are passed to the
        // service.
        recurrentOperationService.delete(spaceId, operationId)
    }

}
