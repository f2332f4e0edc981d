/*
 * Implements IMusicStoreService by delegating to the music store library, and is registered as
 * that interface's service. Fetch calls go straight to a MusicServiceImpl. The launch and
 * clip-dialog calls build an MSLaunchOption whose cache directory is a musicstore_download folder.
 * The companion's initializer registers MsServicesFactoryImpl with MusicStoreAPI when the class is
 * first initialized, so that registration comes before any method here runs.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicServiceImpl
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.MusicClipComponent
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.dralavo.commonutil.util.AppCacheFileUtil
import io.reactivex.Observable
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@Keep
@ServiceRegister(serviceInterface = IMusicStoreService::class)
class MusicStoreServiceImpl : IMusicStoreService {

    /**
     * One server client per instance, shared by both fetch methods.
     */
    private val serverApi: MusicServiceImpl = MusicServiceImpl()

    private fun getCacheDir(): File {
        // Falls back to the app context's cache directory when the shared temp cache directory is
        // unavailable.
        val root = AppCacheFileUtil.getCacheDir("temp") ?: RuntimeInfo.getAppContext().cacheDir
        return File(root, "musicstore_download")
    }

    override fun fetchMusicCategory(): Observable<List<MusicCategory>> {
        return serverApi.fetchCategoryRx()
    }

    override fun fetchMusicList(categoryId: Int, cursor: Long?): Observable<MusicListData> {
        return serverApi.fetchMusicListRx(categoryId, cursor)
    }

    override fun getDownloadedMusicInfo(musicId: Int): MusicItem? {
        return null
    }

    override fun getMusicClipComponent(item: MusicItem?, maxDurationS: Int, listener: OnMusicActionListener?,
                                       needRealClip: Boolean, actionTypeIconId: Int, onDismissListener: DialogInterface.OnDismissListener?): DialogFragment? {
        val launchOption = MSLaunchOption().apply {
            cacheDir = getCacheDir()
            this.needRealClip = needRealClip
            minDurationMs = maxDurationS * 1000L
        }

        // The option is stored in the shared MSServices.launchOption, replacing whatever an
        // earlier call set, before the dialog is created.
        MSServices.launchOption = launchOption
        // The dialog gets maxDurationS as a Long; the dismiss listener is attached after creation,
        // and may be null.
        val clipDialog = MusicClipComponent.newInstance(item, maxDurationS.toLong(), listener)
        clipDialog.onDismissListener = onDismissListener
        return clipDialog
    }

    override fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper? {
        return MusicStoreAPI.parseActivityResult(requestCode, data)
    }

    override fun start(fragment: Fragment, maxDurationS: Int, authorName: Array<String>?, requestCode: Int) {
        // Both start overloads build identical options; for maxDurationS 15, clipDurationS is 15
        // and minDurationMs is 15000.
        val option = MSLaunchOption().apply {
            cacheDir = getCacheDir()
            needRealClip = true
            clipDurationS = maxDurationS.toLong()
            minDurationMs = maxDurationS * 1000L
            showUploadEntry = true
        }
        // The caller reads the result back through parseResult with this same requestCode;
        // authorName is not used.
        MusicStoreAPI.startActivityForResult(fragment, option, requestCode)
    }

    override fun start(activity: Activity, maxDurationS: Int, authorName: Array<String>?, requestCode: Int) {
        val option = MSLaunchOption().apply {
            cacheDir = getCacheDir()
            needRealClip = true
            clipDurationS = maxDurationS.toLong()
            minDurationMs = maxDurationS * 1000L
            showUploadEntry = true
        }
        MusicStoreAPI.startActivityForResult(activity, option, requestCode)
    }

    companion object {
        /**
         * The initializer runs once, when the class is first initialized, so the factory is
         * registered before any instance method calls MusicStoreAPI.
         */
        init {
            MusicStoreAPI.setServiceFactory(MsServicesFactoryImpl::class.java)
        }
    }
}
