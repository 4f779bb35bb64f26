/*
 * Declares the data access contract for recurrent operations: reads are scoped by space id, and
 * deletion is keyed by operation id alone.
 */
package space.welvetix.finance.repos

import space.welvetix.finance.models.RecurrentOperation

interface RecurrentOperationRepo {

    fun findAllBySpaceId(spaceId: Int): List<RecurrentOperation>

    fun findBySpaceIdAndId(spaceId: Int, id: Int): RecurrentOperation?

    fun create(operation: RecurrentOperation, createdById: Int): Int

    fun update(operation: RecurrentOperation, updatedById: Int)

    fun delete(id: Int)
}
