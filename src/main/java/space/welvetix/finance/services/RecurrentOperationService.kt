/*
 * Declares space-scoped operations for recurrent operations. Single lookups return a non-null
 * RecurrentOperation, create returns an Int, and update and delete return nothing.
 */
package space.welvetix.finance.services

import space.welvetix.finance.dtos.RecurrentOperationDTO
import space.welvetix.finance.models.RecurrentOperation

interface RecurrentOperationService {
    fun findBySpaceId(spaceId: Int): List<RecurrentOperation>
    fun findBySpaceIdAndId(spaceId: Int, id: Int): RecurrentOperation
    fun create(spaceId: Int, operation: RecurrentOperationDTO.CreateRecurrentOperationDTO): Int
    fun update(spaceId: Int, operationId: Int, operation: RecurrentOperationDTO.UpdateRecurrentOperationDTO)
    fun delete(spaceId: Int, id: Int)
}
