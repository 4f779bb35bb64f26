/*
 * Open Exception holding only a message, so narrower errors can extend it.
 */
package space.welvetix.finance.models

open class NotFoundException(message: String): Exception(message)
