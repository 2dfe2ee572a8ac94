/*
 * A checked exception that carries only a message.
 */
package app.support

class AppSetIdException(message: String) : Exception(message)
