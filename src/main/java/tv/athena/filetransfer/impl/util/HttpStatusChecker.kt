/*
 * Classifies HTTP status codes: 200 through 299 count as success.
 */
package tv.athena.filetransfer.impl.util

internal object HttpStatusChecker {
    fun isSuccessful(statusCode: Int) = statusCode in 200..299
}
