/*
 * Saves a ConfigResponse for each bssCode using Java object serialization, and loads it back.
 * updateConfigs writes the cache inside a CoroutinesTask and only logs errors. getConfigs reads
 * the cache inside a CoroutinesTask. Because readCache turns every read failure into null, a
 * missing or unreadable file reaches the caller as an onError "cache is null" exception.
 */
package tv.athena.config.manager.data

import log.debug
import log.errorWithThrowable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

internal class ConfigCacheSource : ConfigFetcher {
    override fun updateConfigs(response: ConfigResponse) {
        CoroutinesTask {
            writeCache(response)
        }.setOnError {
            errorWithThrowable(TAG, "", it)
        }.start()
    }

    companion object {
        var TAG = "ConfigCacheSource"
        private var CACHE_FILE_FORMAT = "config_%s.dat"
    }

    override fun getConfigs(
        request: ConfigRequest,
        onResponse: (ConfigResponse) -> Unit,
        onError: ((Throwable?) -> Unit)?
    ) {
        // The try only covers building and starting the task; failures during the read arrive
        // through setOnError or as a null result.
        try {
            CoroutinesTask {
                readCache(request.bssCode)
            }.setOnResponse { configResponse ->
                configResponse?.let {
                    onResponse(it)
                } ?: onError?.invoke(Exception("cache is null"))
            }.setOnError { throwable ->
                onError?.invoke(throwable)
            }.start()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    private fun getCacheFile(tag: String): File {
        // Throws a NullPointerException when RuntimeInfo.appContext is null; the config
        // subdirectory is created on first use.
        var dir = File(StorageUtils.getStorageDir(RuntimeInfo.appContext!!), "config")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // For tag "abc" the file is config_abc.dat inside that directory.
        return File(dir, String.format(CACHE_FILE_FORMAT, tag))
    }

    private fun readCache(tag: String): ConfigResponse? {
        val file = getCacheFile(tag)
        var fileInputStream: FileInputStream? = null
        return try {
            fileInputStream = FileInputStream(file)
            val objectInputStream = ObjectInputStream(fileInputStream)
            // A missing file, a stream error or a failed cast all fall into the catch below and
            // yield null.
            objectInputStream.readObject() as ConfigResponse
        } catch (e: Exception) {
            debug("config", "readCache error $e")
            null
        } finally {
            fileInputStream?.close()
        }
    }


    private fun writeCache(response: ConfigResponse) {
        val file = getCacheFile(response.bssCode)
        var fileOutputStream: FileOutputStream? = null
        var objectOutputStream: ObjectOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            objectOutputStream = ObjectOutputStream(fileOutputStream)
            objectOutputStream.writeObject(response)
        } catch (e: FileNotFoundException) {
            debug("config", "saveCache error $e")
        } finally {
            objectOutputStream?.close()
            fileOutputStream?.close()
        }
    }
}
