/*
 * Fetches the operation popups set for this device from the PHP server and shows each one as a
 * dialog on the activity in front. The first check registers activity lifecycle callbacks that
 * keep the resumed activity in a field. The request then runs on the io scheduler, and each
 * returned popup is shown on the main thread. A popup's OK button opens its URL, through the app
 * router when it handles the link and otherwise in the browser.
 */
package com.ai.fly.commopt

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.commopt.view.ImageDialog
import com.ai.fly.commopt.view.TwoButtonDialog
import com.ai.fly.commopt.view.UpgradeDialog
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger2
import com.dralavo.router.handleUrl
import com.dralavo.webview.WebViewService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/** Fetches the device's operation popups (PHP r=commopt/popup) and shows each on the resumed screen. */
@ServiceRegister(serviceInterface = CommOptExtService::class)
class CommOptExtServiceImpl : CommOptExtService {

    /** One popup: its kind (image, two_button, upgrade), texts, image and the URL that its OK opens. */
    class Popup(val type: String = "", val title: String? = null, val message: String? = null, val image: String? = null, val url: String? = null)

    /**
     * Created on the PHP Retrofit; the device guid goes in the device query parameter.
     */
    interface PopupApi {
        @GET("/index.php?r=commopt/popup")
        fun popups(@Query("device") device: String): Single<RestResponse<List<Popup>>>
    }

    /**
     * Written by the lifecycle callbacks and read when a popup arrives; while it is null, popups
     * that arrive are dropped.
     */
    private var resumed: Activity? = null
    private var tracking = false

    override fun checkAppShadowShow() {
        // Registered before the request, so an activity that resumes while the request runs is
        // known when the answer comes; an activity already resumed before the first call is not
        // seen until it resumes again.
        trackResumedActivity()
        val common = Axis.getService(CommonService::class.java) ?: return
        // A missing guid sends an empty device value.
        common.getRetrofit(ServerApiType.PHP).create(PopupApi::class.java).popups(common.guid ?: "")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp -> rsp.data?.forEach { show(it) } }, { Logger2.e(TAG, it, "no operation popups") })
    }

    private fun show(popup: Popup) {
        // A finishing activity can't host a dialog, so the popup is skipped.
        val activity = resumed?.takeUnless { it.isFinishing } ?: return
        // Only which == 1 opens the URL; other button values do nothing here.
        val onClick = DialogInterface.OnClickListener { _, which -> if (which == 1) open(activity, popup.url) }
        when (popup.type) {
            "image" -> ImageDialog(activity).setClickListener(onClick).apply { loadImage(popup.image) }.show()
            "two_button" -> TwoButtonDialog(activity).setMessage(popup.message).setClickListener(onClick).apply { titleView.text = popup.title }.show()
            "upgrade" -> UpgradeDialog(activity).setMessage(popup.message).setClickListener(onClick).show()
            else -> Logger2.info(TAG, "popup of unknown type ${popup.type}")
        }
    }

    /** An app URL goes to its screen, any other to the browser. */
    private fun open(activity: Activity, url: String?) {
        // An empty URL opens nothing; when handleUrl returns true the app router has taken the
        // link and the browser is not opened.
        if (url.isNullOrEmpty() || handleUrl(activity, url)) return
        Axis.getService(WebViewService::class.java)?.gotoBrowser(activity, url)
    }

    private fun trackResumedActivity() {
        // Keeps the callbacks from being registered again on later calls to checkAppShadowShow.
        if (tracking) return
        tracking = true
        (RuntimeContext.getContext().applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed = activity }
            // Compared by identity, so a pause or destroy of another activity does not clear the
            // one held.
            override fun onActivityPaused(activity: Activity) { if (resumed === activity) resumed = null }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { if (resumed === activity) resumed = null }
        })
    }

    companion object {
        private const val TAG = "CommOptExtService"
    }
}
