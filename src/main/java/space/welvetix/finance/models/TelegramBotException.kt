/*
 * Exception that carries the chat id of the Telegram chat concerned.
 */
package space.welvetix.finance.models

open class TelegramBotException(message: String, val chatId: Long) : Exception(message)
