/*
 * Handles web page calls under the module name "ui" by dispatching on the method name: it shows or
 * hides a share fragment, or downloads a file. The share fragment is added over the activity's
 * content view and kept in a field so that hide and release can dismiss it. Share events go back
 * to the page through ShareCallback, and finished downloads go to SaveFileCallback.
 */
package com.ai.fly.holi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.MimeTypeMap
import androidx.annotation.Keep
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.HashUtil
import com.dralavo.log.Logger2
import com.dralavo.storage.downloader.FileDownloader
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.bean.ResultData
import tv.athena.core.axis.Axis
import app.jsbridge.JsHost
import java.io.File

@Keep
class HoliJsApiModule : IJsApiModule {
    /**
     * Holds the fragment this module last showed, and is cleared on hide so that the next show
     * builds a new one.
     */
    private var jsShareFragment: JsShareFragment? = null

    override fun moduleName(): String {
        return "ui"
    }

    override fun invoke(method: String, param: String, callback: IJsApiModule.Callback2?, webApi: JsHost): String {
        val service = Axis.getService(IWebViewService::class.java)
        when (method) {
            "hideShareDialog" -> {
                hideShareDialog()
            }
            "showShareDialog" -> {
                // Only a FragmentActivity has a support fragment manager, so any other activity
                // ignores the call.
                if (webApi.getActivity() is FragmentActivity) {
                    val fragmentManager = (webApi.getActivity() as FragmentActivity)
                            .supportFragmentManager
                    val topFragment =
                            fragmentManager
                                    .findFragmentByTag(
                                            "JsShareFragment"
                                    )
                    // When no fragment has this tag, the lookup gives null, which passes the
                    // check; an attached share fragment makes a repeated call do nothing.
                    if (topFragment !is JsShareFragment) {
                        val transaction = fragmentManager.beginTransaction()
                        val fragment = JsShareFragment.newInstance(param)
                        jsShareFragment = fragment
                        fragment.setShareListener(
                            ShareCallback(service, callback)
                        )

                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state.
                        transaction.add(android.R.id.content, fragment, "JsShareFragment")
                                .commitAllowingStateLoss()
                    }
                }
            }
            "saveFile" -> {
                saveFile(webApi.getActivity(), param)
            }
        }
        // Every method, known or not, gets the same result: code -1 with empty strings, whatever
        // happened above.
        return service!!.toJson(ResultData(-1, "", ""))
    }

    override fun release() {
        hideShareDialog()
    }

    /**
     * dismiss runs only while the fragment is added, but the field is cleared either way, so a
     * second call does nothing.
     */
    private fun hideShareDialog() {
        jsShareFragment?.let {
            if (it.isAdded) {
                jsShareFragment?.dismiss()
            }
        }
        jsShareFragment = null
    }

    /**
     * Returns without a result when write permission is missing, when url or mimeType is absent,
     * or when the url does not start with http or HTTP.
     */
    private fun saveFile(activity: Context, param: String) {
        Logger2.d(TAG, "saveFile" + Thread.currentThread())
        val result = PermissionChecker.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (result == PackageManager.PERMISSION_GRANTED) {
            Logger2.d(TAG, "saveFile.param:$param")
            val parse = JsonParser().parse(param)
            if (parse is JsonObject) {
                if (parse.has("url") && parse.has("mimeType")) {
                    val mime = parse.get("mimeType").asString
                    // For "video/mp4" the type is "video"; a mime with no slash gives the whole
                    // string.
                    val type = mime.split("/")[0]
                    val url = parse.get("url").asString
                    // The two https spellings are already matched by their http prefixes, while
                    // mixed case such as "Http" is rejected.
                    if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("HTTPS") || url.startsWith(
                            "HTTP")
                    )) {
                        Logger2.d(TAG, "saveFile url error.url:$url")
                        return
                    }
                    Logger2.d(TAG, "saveFile origin url:$url")
                    // For a mime the map does not know, this is null, and the file name then ends
                    // in ".null".
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                    // The saved file is named after a hash of its url
                    val dgId = HashUtil.hash(url)

                    // For example, "image/png" gives result_image/holi_<hash>.png; any top-level
                    // type other than video or image returns without downloading.
                    var file = when (type) {
                        "video" -> File(AppCacheFileUtil.getCacheDir("result_video"), "holi_$dgId.$extension")
                        "image" -> File(AppCacheFileUtil.getCacheDir("result_image"), "holi_$dgId.$extension")
                        else -> return
                    }

                    Logger2.d(TAG, "saveFile.file:${file.absolutePath}")
                    // If a file with the same hashed name exists, this url was already saved, so
                    // neither a download nor a media scan runs.
                    if (!file.exists()) {
                        FileDownloader.download(
                            url,
                            url,
                            file.absolutePath,
                            SaveFileCallback(file, activity)
                        )
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "HoliJsApiModule"
    }
}
