/*
 * Drives the local video edit screen: it downloads and unzips the edit resources while publishing
 * progress and outcome through liveState, tracks whether a material still needs a share unlock,
 * and sends make, cancel, download and timing reports. The unlock flag is read from and written to
 * preferences on an io thread under one key per biId, so parseLock has to finish before
 * canShareToWhatsapp can reflect the stored value. Each service report goes through newCall, and
 * its errors are only printed.
 */
package com.ai.fly.biz.material.edit

import analytics.Analytics
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.ai.fly.biz.material.LoadingListener
import com.ai.fly.biz.material.edit.localvideoedit.LocalVideoEditor
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.bi.utils.DeviceUtils
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallHandle
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.log.Logger2
import com.dralavo.storage.downloader.DownloadInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import java.io.File

class MaterialLocalVideoEditViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val logTag = "MaterialLocalVideoEdit"

    val liveState = MutableLiveData<LoadState>()
    /**
     * Written on an io thread by parseLock and unlockShare, and read by canShareToWhatsapp on the
     * caller's thread.
     */
    var needsShareUnlock: Boolean = false

    val service: MaterialEditService by lazy { Axis.getService(MaterialEditService::class.java)!! }

    /**
     * Holds the running download call so cancelExport can stop it; it is replaced on each accepted
     * startExport.
     */
    var exportCall: CallHandle? = null

    fun cancelExport() {
        liveState.value = LoadState.CANCELED
        // With a null exportCall, because no export was accepted yet, only the state changes.
        exportCall?.cancel()
    }

    fun startExport(fileSize: Int, localSize: Int, template: String?, fontPath: String?, outputPath: String?) {
        // Ignores the request while an export is loading or in progress, so a second tap does not
        // start a parallel download; a null or any other state lets it through.
        if (liveState.value == null || liveState.value?.state != LoadState.STATE_PROGRESS && liveState.value?.state != LoadState.STATE_LOADING) {
            val startTime = SystemClock.elapsedRealtime()

            liveState.value = LoadState(3, "", 0, fileSize, localSize)
            exportCall = newCall(LocalVideoEditor.downloadResAndUnZip(template, fontPath, outputPath, object : LoadingListener<DownloadInfo<*>> {
                override fun onLoading(tag: Any?, progress: DownloadInfo<*>?) {
                    progress?.run {
                        // Fraction done, e.g. current 50 of total 200 gives 0.25; a total of 0
                        // yields a non-finite value.
                        val percent = current * 1f / total
                        liveState.value = LoadState.progress(percent)
                    }
                }
            })) { result ->
                val duration = (SystemClock.elapsedRealtime() - startTime) / 1000
                // Duration is whole seconds from elapsedRealtime, so 2500 ms becomes 2; a non-null
                // error always takes precedence over success.
                val error = result.error
                if (error != null) {
                    liveState.value = LoadState.error(error, duration, fileSize, localSize)
                } else {
                    liveState.value = LoadState.success("downloadResAndUnZip success", duration, fileSize, localSize)
                }
            }
        }
    }


    /**
     * Runs updateShareUnlock off the main thread because it reads preferences; any exception is
     * swallowed by onErrorReturn, leaving needsShareUnlock unchanged.
     */
    fun parseLock(materialItem: MaterialItem) {
        Observable.fromCallable {
            updateShareUnlock(materialItem)
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { }
            .subscribe()
    }

    fun updateShareUnlock(materialItem: MaterialItem) {
        // Only materials with biRequired equal to 2 touch the flag; for others it keeps whatever
        // value it already had. The key matches the one unlockShare writes, so a stored true turns
        // the flag off.
        if (materialItem.biRequired == 2) {
            this.needsShareUnlock = !PrefsUtil.getBoolean(
                "material_share_unlock3_${materialItem.biId}",
                false
            )
        }
    }

    fun unlockShare(materialItem: MaterialItem) {
        Observable.fromCallable {
            // The flag is cleared before the preference write, so the in-memory state changes even
            // if the write throws.
            needsShareUnlock = false
            PrefsUtil.putBoolean("material_share_unlock3_${materialItem.biId}", true)
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { }
            .subscribe()
    }

    /**
     * Returns true only when the package is installed and the material still needs a share unlock;
     * a missing package is caught and treated as false.
     */
    fun canShareToWhatsapp(): Boolean {
        val packageInfo: PackageInfo? = try {
            getApplication<Application>().packageManager.getPackageInfo("com.whatsapp", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        if (packageInfo == null) {
            return false
        }
        return needsShareUnlock
    }

    fun reportMakeMaterialStart(biId: String) {
        // Status 0 marks start; reportMakeMaterialResult sends 1 for success and 2 for failure.
        newCall(service.reportMakeMaterialLog(biId, 0)) {
            it?.error?.printStackTrace()
        }
    }

    fun reportMakeMaterialResult(biId: String, success: Boolean) {
        newCall(service.reportMakeMaterialLog(biId, if (success) 1 else 2)) {
            it?.error?.printStackTrace()
        }
    }

    fun reportMaterialMakeDetail(biId: String, spendTimeInSeconds: Int) {
        newCall(service.reportMaterialMakeDetail(biId, spendTimeInSeconds, 0)) {
            it?.error?.printStackTrace()
            Logger2.info(logTag, "reportMaterialMakeDetail ${it?.data}")
        }
    }

    fun reportCancelExportStart(biId: String, spendTimeInSeconds: Int) {
        newCall(service.reportMaterialMakeDetail(biId, spendTimeInSeconds, 1)) {
            it?.error?.printStackTrace()
            Logger2.info(logTag, "reportCancelExport ${it?.data}")
        }
    }

    fun reportSourceDownload(biId: String, success: Int, resType: Int, durationInMs: Long, biUrl: String, platformResUrl: String?) {
        newCall(service.reportSourceDownload(biId, success, resType, durationInMs, biUrl, platformResUrl)) {
            it?.error?.printStackTrace()
            Logger2.info(logTag, "reportSourceDownload ${it?.data}")
        }
    }

    fun reportExportSpendTime(startExportTime: Long, biId: String?, sdkEngine: Int) {
        // A null biId skips all reporting. Otherwise the elapsed time is sent in whole seconds to
        // analytics and to the detail report, and the make result is reported as success.
        if (biId == null) {
            return
        }
        val spendTimeMs = (SystemClock.elapsedRealtime() - startExportTime)
        val params = hashMapOf<String, String>()
        params["material_id"] = "" + biId
        params["device_model"] = DeviceUtils.getPhoneModel()
        params["spend_time"] = "" + spendTimeMs / 1000
        params["sdkEngine"] = sdkEngine.toString()
        Analytics.getInstance().onEvent("MaterialLocalVideoExportSpendTime", "content", params)
        // 上报制作素材
        reportMakeMaterialResult(biId, true)
        reportMaterialMakeDetail(biId, (spendTimeMs / 1000).toInt())
    }

    fun onSaveFailed(item: MaterialItem) {
        // 上报制作素材
        reportMakeMaterialResult(item.biId, false)
        val params = HashMap<String, String>()
        params["material_id"] = item.biId
        params["material_name"] = item.biName
        params["from"] = "material_edit"
        params["sdkEngine"] = item.sdkEngine.toString()
        Analytics.getInstance().onEvent("MaterialLocalVideoSaveFailed", "", params)
    }

    // Combines the name hash and truncated length of every cached resource file.
    fun computeCacheHash(): Long {
        var hashCode: Long = 0

        val cachePath = AppCacheFileUtil.getCacheDir("localVideoEdit")
        cachePath?.run {
            // A missing directory, a path that is a plain file, or an empty listing leaves the
            // result at 0.
            if (exists() && !isFile) {
                listFiles()?.run {
                    if (isNotEmpty()) {
                        // Terms are summed, so file order does not matter; each is computed in Int
                        // and may wrap before widening, e.g. a file named a (hash 97) of 10 bytes
                        // adds 97*31+10 = 3017.
                        forEach { file: File ->
                            hashCode += file.name.hashCode() * 31 + file.length().toInt()
                        }

                        Logger2.infoFormat(logTag, "Resource %s HashCode: %d", name, hashCode)
                    }
                }
            }
        }

        return hashCode
    }

}
