/*
 * Holds one mutable, process-wide timeout in milliseconds, starting at 3000.
 */
package app.config3

object Config {
    var timeoutMs = 3000
}
