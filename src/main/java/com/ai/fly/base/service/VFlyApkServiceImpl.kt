/*
 * Finds this app's own installed APK and keeps a copy in a cache directory so its path can be
 * handed out, gated by the remote flag shareVflyApkAvailable (default true). asyncFetchApkPath
 * runs one background job at a time: it reuses a cached copy if one exists, otherwise finds the
 * installed package matching AppService.pkgName(), copies its sourceDir into the cache and stores
 * the path. fetchApkPath only returns apkPath, which stays null until a job sets it, so callers
 * start the lookup first and read later.
 */
package com.ai.fly.base.service

import android.text.TextUtils
import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtil2
import com.dralavo.config.RemoteConfigCenter
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = VFlyApkService::class)
public class VFlyApkServiceImpl : VFlyApkService {

    /**
     * Null before any lookup, empty after a failed copy or while the flag is off, otherwise the
     * cached copy's absolute path.
     */
    var apkPath: String? = null
    /**
     * Volatile so the background job's reset is seen by the calling thread; it stops a second job
     * from starting while one runs.
     */
    @Volatile
    var downloading = false

    override fun asyncFetchApkPath() {
        if (!isApkAvailable()) return
        // An empty path after a failed copy counts as unset, so a later call starts another job.
        if (!downloading && TextUtils.isEmpty(apkPath)) {
            downloading = true
            ThreadUtil.runInBackground {
                // 先查找本地缓存的apk文件
                var sourceDir = getCachedApkPath()
                if (!TextUtils.isEmpty(sourceDir)) {
                    apkPath = sourceDir
                    downloading = false
                    return@runInBackground
                }

                val packageManager = RuntimeContext.getApplicationContext().packageManager
                val packageInfoList = packageManager.getInstalledPackages(0)

                for (packageInfo in packageInfoList) {
                    val packageName = packageInfo.packageName
                    if (packageName == Axis.getService(
                            AppService::class.java
                        )?.pkgName()
                    ) {
                        // sourceDir is the installed APK file itself; if no package matches it
                        // stays empty and apkPath is left as it was.
                        sourceDir = packageInfo.applicationInfo.sourceDir
                        break
                    }
                }

                if (!TextUtils.isEmpty(sourceDir)) {
                    val vflyApkCacheDir = AppCacheFileUtil.getCacheDir(".vflApk")
                    vflyApkCacheDir?.let {
                        val vFlyApkFile = File(it, getApkFileName())
                        apkPath = try {
                            // 防止拷贝文件过程中发生异常
                            FileUtil2.copyFile(File(sourceDir), vFlyApkFile)
                            vFlyApkFile.absolutePath
                        } catch (e: Exception) {
                            vFlyApkFile.delete()
                            ""
                        }
                    }
                }

                downloading = false
            }
        }
    }

    private fun getCachedApkPath(): String {
        val vflyApkCacheDir = AppCacheFileUtil.getCacheDir(".vflApk")
        vflyApkCacheDir?.let {
            val vFlyApkFile = File(it, getApkFileName())
            if (vFlyApkFile.exists()) {
                return vFlyApkFile.absolutePath
            }
        }
        return ""
    }

    private fun isApkAvailable(): Boolean {
        return RemoteConfigCenter
            .getBoolean("shareVflyApkAvailable", true)
    }

    override fun fetchApkPath(): String? {
        // With the flag off the path is cleared, even when a cached copy exists.
        if (!isApkAvailable()) apkPath = ""
        return apkPath
    }

    private fun getApkFileName(): String {
        return "MvBit—Best Status Maker.apk"
    }
}
