/*
 * Holds recurring-operation data: the outer class carries the resolved category and an optional
 * creator, while the nested create and update inputs refer to the category only by its id.
 */
package space.welvetix.finance.dtos

import java.math.BigDecimal
import java.time.Instant

/**
 * createdBy defaults to null when omitted, while createdAt has no default and must always be
 * passed.
 */
data class RecurrentOperationDTO(val id: Int,
                                 val category: CategoryDTO,
                                 val name: String,
                                 val amount: BigDecimal,
                                 val date: Int,
                                 val createdBy: UserDTO? = null,
                                 val createdAt: Instant
) {

    /**
     * Create and update inputs carry identical fields.
     */
    data class CreateRecurrentOperationDTO(val categoryId: Int, val name: String, val amount: BigDecimal, val date: Int)
    data class UpdateRecurrentOperationDTO(val categoryId: Int, val name: String, val amount: BigDecimal, val date: Int)
}
