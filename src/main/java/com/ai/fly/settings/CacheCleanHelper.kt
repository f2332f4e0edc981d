/*
 * Measures and clears the app's cache on a background thread, then reports back on the UI thread.
 * Both public methods hand off to companion functions that walk the shared cacheDirs array. One
 * sums the sizes of the directories that exist and formats the total. The other deletes each
 * directory that exists. Callbacks are optional and are posted through ThreadUtil.runOnUiThread,
 * so callers may touch views inside them.
 */
package com.ai.fly.settings

import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.ai.fly.settings.utils.CacheFileUtils

class CacheCleanHelper {

    fun cleanCache(callback: (() -> Unit)?) {
        ThreadUtil.runOnBackground {
            deleteCacheFiles(callback)
        }
    }

    fun calcCacheSize(callback: ((String, Long) -> Unit)?) {
        ThreadUtil.runOnBackground {
            computeCacheSize(callback)
        }
    }

    companion object {
        /**
         * Built once when the companion is first loaded. Entries may be null, so every walk checks
         * for null and for existence before using one.
         */
        @JvmField
        val cacheDirs = arrayOf(
            AppCacheFileUtil.getDir("temp"),
            AppCacheFileUtil.getDir("data"),
            AppCacheFileUtil.getDir("fresco"),
            AppCacheFileUtil.getDir("result_image"),
            AppCacheFileUtil.getDir("upgrade"),
            AppCacheFileUtil.getDir("images"),
            AppCacheFileUtil.getDir("clipface"),
            AppCacheFileUtil.getDir(".lyric"),
            AppCacheFileUtil.getDir("clipface"),
            AppCacheFileUtil.getDir("sdkmaterial"),
            AppCacheFileUtil.getDir(".localVideo"),
            AppCacheFileUtil.getDir("localVideoEdit"),
            AppCacheFileUtil.getDir(".localVideoLibFont"),
            AppCacheFileUtil.getDir("localVideoLibFont_Secondary"),
            AppCacheFileUtil.getDir(".waterEffect"),
            AppCacheFileUtil.getDir("localAlbumEdit"),
            AppCacheFileUtil.getDir("wallpaper_flow_music"),
            AppCacheFileUtil.getDir(".materialComponent"),
            AppCacheFileUtil.getDir(".segmentCache")
        )

        private fun notifyCleanDone(callback: (() -> Unit)?) {
            callback?.invoke()
        }

        private fun notifyCacheSize(callback: ((String, Long) -> Unit)?, cacheStr: String, cacheSize: Long) {
            callback?.invoke(cacheStr, cacheSize)
        }

        private fun deleteCacheFiles(callback: (() -> Unit)?) {
            // Null or missing directories are skipped. The done callback is still posted after the
            // loop, even when nothing was deleted.
            cacheDirs.forEach {
                if (it != null && it.exists()) {
                    CacheFileUtils.deleteDir(it)
                }
            }

            ThreadUtil.runOnUiThread {
                notifyCleanDone(callback)
            }
        }

        private fun computeCacheSize(callback: ((String, Long) -> Unit)?) {
            var cacheSize = 0L

            // distinct() drops equal File entries, so a directory listed twice is summed once. For
            // example, two equal entries of 5 MB add 5 MB, not 10.
            cacheDirs.distinct().forEach {
                if (it != null && it.exists()) {
                    cacheSize += CacheFileUtils.getDirSize(it.absolutePath)
                }
            }

            // The caller gets both the formatted string for display and the raw total.
            // SettingFragment keeps the raw total to decide whether there is anything to clean.
            val cacheStr = CacheFileUtils.formatSize(cacheSize)

            ThreadUtil.runOnUiThread {
                notifyCacheSize(callback, cacheStr, cacheSize)
            }
        }
    }

}
