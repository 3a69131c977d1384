/*
 * Writes warning messages to the java.util.logging logger named app.api.
 */
package app.log

import java.util.logging.Logger

object ApiLog {
    fun warn(message: String) = Logger.getLogger("app.api").warning(message)
}
