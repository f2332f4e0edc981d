package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * This class is used to obtain the current process name
 */
object ProcessorUtils {
    /**
     * Get the current process name
     *
     * @return the name of the currently running process
     */
    fun getProcessName(): String? {
        // A non-empty name set through RuntimeInfo wins; otherwise the name is read anew on each
        // call and not stored.
        return if (!StringUtils2.isEmpty(RuntimeInfo.processName)) RuntimeInfo.processName else readProcessName()
    }

    /** The current process name, as [getProcessName] gives it. */
    @JvmStatic
    fun getMyProcessName(): String? = getProcessName()

    /**
     * Read the current process name
     *
     * @return the name of the currently running process
     */
    private fun readProcessName(): String? {
        return try {
            val reader = BufferedReader(FileReader(File("/proc/" + Process.myPid() + "/cmdline")))
            // cmdline separates arguments with NUL characters; trimming chars <= ' ' removes
            // trailing NULs but keeps any inside. An empty file makes readLine return null, which
            // throws and takes the fallback.
            var processName = reader.readLine().trim { it <= ' ' }
            reader.close()
            processName
        } catch (e: Exception) {
            // Fallback: find this pid among running processes; null if the service is missing or
            // the pid is absent.
            val manager: ActivityManager? = RuntimeInfo.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val runningApps = manager?.runningAppProcesses
            runningApps?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
    }
}
