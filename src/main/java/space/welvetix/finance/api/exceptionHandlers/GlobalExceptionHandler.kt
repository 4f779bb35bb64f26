/*
 * Turns exceptions escaping any controller into JSON error responses with a matching HTTP status.
 * Spring uses the @ExceptionHandler whose declared type is closest to the thrown exception's
 * class. AuthException maps to 401, NotFoundException to 404 and IllegalArgumentException to 400,
 * and everything else falls through to the Exception handler as 500. Each handler prints the stack
 * trace and then builds its body with constructErrorBody.
 */
package space.welvetix.finance.api.exceptionHandlers

import jakarta.servlet.http.HttpServletRequest
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.RestControllerAdvice
import space.welvetix.finance.configs.AuthException
import space.welvetix.finance.models.NotFoundException

@RestControllerAdvice
class GlobalExceptionHandler() {

    /**
     * timestamp takes its default when the object is built, as epoch milliseconds, so it marks
     * when the response was created.
     */
    data class ErrorResponse(
        val timestamp: Long = System.currentTimeMillis(),
        val status: Int,
        val error: String,
        val message: String?,
        val path: String
    )

    /**
     * Every handler passes e.message.toString() as the message argument, so error and message
     * carry the same text. For an exception with no message, error becomes the string "null" while
     * message stays null.
     */
    fun constructErrorBody(e: Exception, message: String, status: HttpStatus, request: HttpServletRequest) =
        ErrorResponse(
            status = status.value(),
            error = message,
            message = e.message,
            path = request.requestURI
        )

    @ExceptionHandler(AuthException::class)
    fun handleAuthenticationException(ex: AuthException, request: HttpServletRequest): ResponseEntity<ErrorResponse>? {
        /**
         * printStackTrace writes to standard error and does not change the response.
         */
        ex.printStackTrace()
        return ResponseEntity(
            constructErrorBody(
                e = ex,
                message = ex.message.toString(),
                status = HttpStatus.UNAUTHORIZED,
                request = request
            ),
            HttpStatus.UNAUTHORIZED
        );
    }

    @ExceptionHandler(NotFoundException::class)
    fun handleNotFoundException(e: NotFoundException, request: HttpServletRequest): ResponseEntity<ErrorResponse>? {
        e.printStackTrace()
        return ResponseEntity(
            constructErrorBody(
                e = e,
                message = e.message.toString(),
                status = HttpStatus.NOT_FOUND,
                request = request
            ),
            HttpStatus.NOT_FOUND
        );
    }

    @ExceptionHandler(IllegalArgumentException::class)
    fun handleIllegalArgumentException(
        e: IllegalArgumentException,
        request: HttpServletRequest
    ): ResponseEntity<ErrorResponse>? {
        e.printStackTrace()
        return ResponseEntity(
            constructErrorBody(
                e = e,
                message = e.message.toString(),
                status = HttpStatus.BAD_REQUEST,
                request = request
            ),
            HttpStatus.BAD_REQUEST
        );
    }

    /**
     * This handler catches any exception that the more specific handlers above do not match,
     * including runtime failures from the services, and reports it as 500.
     */
    @ExceptionHandler(Exception::class)
    fun handleGenericException(e: Exception, request: HttpServletRequest): ResponseEntity<ErrorResponse>? {
        e.printStackTrace()
        return ResponseEntity(
            constructErrorBody(
                e = e,
                message = e.message.toString(),
                status = HttpStatus.INTERNAL_SERVER_ERROR,
                request = request
            ),
            HttpStatus.INTERNAL_SERVER_ERROR
        );
    }
}
