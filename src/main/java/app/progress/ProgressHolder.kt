/*
 * Declares a contract for reading and writing an integer progress value.
 */
package app.progress

interface ProgressHolder {
    fun getProgress(): Int
    fun setProgress(progress: Int)
}
