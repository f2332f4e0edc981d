/*
 * Supplies files as a nullable list, so callers must handle null as well as empty.
 */
package push.callback

import java.io.File

interface FileProvider {
    fun listFiles(): List<File>?
}
