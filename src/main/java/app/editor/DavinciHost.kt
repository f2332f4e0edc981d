/*
 * Builds the editor's option from the app's own helpers. Log lines go to the app logger, events go
 * to Analytics, ad-locked items unlock through the rewarded ad service, and pictures come from the
 * system picker. The option is given classes, not instances.
 */
package app.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import adservice.AdServiceFactory
import analytics.Analytics
import app.ads.AdIdConfig
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.dralavo.davinci.ActivityHelper
import com.dralavo.davinci.AnalyticsTracker
import com.dralavo.davinci.CustomResourceApi
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DialogHelperImpl
import com.dralavo.davinci.FragmentNavigator
import com.dralavo.davinci.LogSink
import com.dralavo.davinci.util.CachePaths
import com.dralavo.log.Logger
import com.dralavo.module.davincijni.SegmentModel
import java.io.File
import tv.athena.core.axis.Axis

/** What the app plugs into the photo cut-out editor: its option, given at the app's start. */
object DavinciHost {

    /**
     * The watermark is addressed as an android.resource URI made of the package name and the
     * drawable's numeric resource id.
     */
    fun option(context: Context): DavinciOption = DavinciOption(
        davinciLog = LogSinkImpl::class.java,
        davinciService = CustomResourceApi::class.java,
        dialogFactory = DialogHelperImpl::class.java,
        davinciAd = RewardAdHelper::class.java,
        imagePicker = ImagePicker::class.java,
        segmentClass = SegmentModel::class.java,
        statisticClass = Tracker::class.java,
        useWatermark = true,
        watermarkUri = "android.resource://${context.packageName}/${R.drawable.de_watermark}"
    )

    /** The editor's log lines go to the app's log. */
    class LogSinkImpl : LogSink {
        override fun log(priority: Int, tag: String, message: String) = Logger.write(priority, tag, message, null)
        // Throwables are written at ERROR level under the fixed tag Davinci, with the throwable's
        // text as the message and the throwable itself attached.
        override fun logThrowable(throwable: Throwable) = Logger.write(android.util.Log.ERROR, "Davinci", throwable.toString(), throwable)
    }

    /** The editor's events go to the app's statistics. */
    class Tracker : AnalyticsTracker {
        /**
         * Analytics takes an event id, a label and a map. The map form passes an empty label,
         * logEvent passes its string as the label, and logEventWithParams uses the key both as the
         * label and as the single map key, so ("e", "k", "v") becomes onEvent("e", "k", {k=v}).
         */
        override fun onEvent(eventId: String) = Analytics.getInstance().onEvent(eventId)
        override fun onEvent(eventId: String, params: Map<String, String>) = Analytics.getInstance().onEvent(eventId, "", params)
        override fun logEvent(eventId: String, params: String) = Analytics.getInstance().onEvent(eventId, params)
        override fun logEventWithParams(eventId: String, paramsKey: String, paramsValue: String) =
            Analytics.getInstance().onEvent(eventId, paramsKey, mapOf(paramsKey to paramsValue))
    }

    /** Unlocks ad-locked items: the callback runs once the user has earned the rewarded ad's reward; members get no ad. */
    class RewardAdHelper : ActivityHelper {
        override fun attach(activity: Activity) {}
        override fun detach(activity: Activity) {}
        override fun release(activity: Activity) {}

        override fun executeWithCallback(activity: Activity, callback: () -> Unit) {
            // return callback() runs the unlock at once and ends the method, so no ad is
            // requested.
            if (Axis.getService(LoginService::class.java)?.isMember == true) return callback()
            // The id may be null when AdIdConfig has no ids; it is passed on as it is.
            val adId = AdIdConfig.getAdmobIds()?.magicPictureLockRewardedAdId
            // The first lambda sets this flag and the second runs the callback only if the flag is
            // set, so the unlock needs the first lambda to have fired before the second.
            var rewarded = false
            AdServiceFactory.getInstance().getAdService()?.rewardAdService()
                ?.loadAd(activity, adId, null, { rewarded = true }, { if (rewarded) callback() })
        }
    }

    /** Picks a picture with the system's picker for the fragment; the result is copied to the editor's cache. */
    class ImagePicker : FragmentNavigator {
        private fun pick(fragment: Fragment, requestCode: Int) {
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
            // the copy in parseActivityResult relies on.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Each navigation call here starts the picker instead of showing a fragment. addFragment
         * uses containerId as the request code; the other two use removedId.
         */
        override fun addFragment(fragment: Fragment, fragmentTag: String, containerId: Int) = pick(fragment, containerId)

        override fun replaceFragment(fragment: Fragment, containerId: Int, addBackStack: Boolean, transitionId: Int, animRequired: Boolean,
                                     translationX: Float, removedId: Int) = pick(fragment, removedId)

        override fun showFragmentTransition(fragment: Fragment, containerId: Int, addBackStack: Boolean, transitionId: Int, animRequired: Boolean,
                                            translationX: Float, stackTag: String?, removedId: Int) = pick(fragment, removedId)

        override fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
            // A cancelled pick or a result without a URI gives null.
            val uri: Uri = data?.data?.takeIf { resultCode == Activity.RESULT_OK } ?: return null
            // A file URI already names a path, so no copy is made.
            if (uri.scheme == "file") return uri.path
            val context = com.dralavo.commonutil.system.RuntimeContext.getContext()
            val file = File(CachePaths.getImageCacheDir(context), "picked_${System.currentTimeMillis()}.jpg")
            return try {
                // A provider that gives no stream yields null, and any failure while reading or
                // writing yields null through the catch.
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }
    }
}
