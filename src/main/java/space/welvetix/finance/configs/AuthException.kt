/*
 * Unchecked exception carrying only a message; declared open so other exceptions can subclass it.
 */
package space.welvetix.finance.configs

open class AuthException(message: String) : RuntimeException(message)
