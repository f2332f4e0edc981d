/*
 * Decides where a newly installed user is sent, based on attribution data. Three inputs arrive in
 * any order: the attribution map, a Facebook deferred URL and a Google deferred result, and each
 * updates shared state and may choose an Action. A chosen action goes to the callback at once if
 * one is set; otherwise it stays pending until setCallback. The open methods act on the stored
 * link data after an action has been delivered.
 */
package com.ai.fly.utils.deeplink

import android.net.Uri

import deeplink.DeepLinkResult.Data
import analytics.Analytics
import com.ai.fly.biz.main.DeepLinkParser
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.log.Logger2
import com.dralavo.router.Router
import com.yy.mobile.util.Base64Utils

import java.net.URLDecoder

import tv.athena.util.RuntimeInfo

object NewUserArrangement {
    private const val TAG = "NewUserArrangement"

    enum class Action {
        NOT_READY,
        GOOGLE_DEEP_LINK_JUMP,
        GOOGLE_NO_DEEP_LINK_JUMP,
        FACEBOOK_DEEP_LINK_JUMP,
        FACEBOOK_NO_DEEP_LINK_JUMP,
        TIKTOK_NO_DEEP_LINK,
        HOLI_SHARE_DEEP_LINK,
        OTHER
    }

    /**
     * Facebook deferred URL; getDeferredBiId also reads it when no Google result was stored.
     */
    private var deferredUrl: String? = null
    private var deferredDeepLink: Data? = null
    private var innerUrl: String? = null
    private var googleDeferredReceived = false
    private var facebookDeferredReceived = false
    private var initialized = false
    private var callback: DeepLinkCallback? = null
    private var mediaSource: String
    /**
     * Last chosen action; it stays NOT_READY until a setter or decideAction picks one.
     */
    private var action: Action = Action.NOT_READY
    /**
     * True while an action has been chosen but not yet delivered; decideAction returns early while
     * it is set.
     */
    private var callbackPending = false

    interface DeepLinkCallback {
        fun onAction(action: Action)
    }

    init {
        mediaSource = "unknown"
    }

    private fun openDeepLink(url: String) {
        Router.open(RuntimeInfo.appContext, url)
    }

    fun openDeferredDeepLink() {
        val url = deferredUrl
        if (url != null) {
            val uri = Uri.parse(url)
            if (DeepLinkParser.isSupportedUri(uri)) {
                // The event records type "deferred" and the full URI as "path"; the route is
                // opened in a task posted through ThreadUtil rather than inline.
                val map = hashMapOf("type" to "deferred", "path" to uri?.toString())
                Analytics.getInstance().reportEvent("deepLink_type", "", map)
                ThreadUtil.post { openDeepLink(url) }
            }
        }
    }

    fun openGoogleDeepLink() {
        // Google data is read by position: index 0 must be "doMake" in any case, index 1 is a
        // category type and index 2 a bi_id. A non-empty bi_id wins, so ["doMake","funny","42"]
        // opens material edit for 42 and ["doMake","funny"] opens the funny category.
        deferredDeepLink?.list?.let {
            val domake = it.getOrNull(0)
            if (domake != null) {
                val type = it.getOrNull(1)
                val biId = it.getOrNull(2)
                if (domake.equals("doMake", ignoreCase = true)) {
                    if (biId != null && biId.isNotEmpty()) {
                        Router.open(RuntimeInfo.appContext, "${getBaseUrl()}?r=web/unsupport&action=material/edit&bi_id=$biId")
                    } else if (type != null && type.isNotEmpty()) {
                        Router.open(RuntimeInfo.appContext, "${getBaseUrl()}?r=web/unsupport&action=home/category&name=$type&type=$type")
                    }
                }
            }
        }
    }

    fun openInnerUrl() {
        innerUrl?.let {
            if (DeepLinkParser.isSupportedUri(Uri.parse(it))) {
                Router.open(RuntimeInfo.appContext, it)
            }
        }
    }

    fun getDeferredBiId(): String? {
        if (deferredDeepLink != null) {
            // Google data takes priority; the Facebook URL's bi_id query parameter is used only
            // when no Google result was stored.
            val startsWithDoMake = deferredDeepLink?.list?.getOrNull(0)
            if ("domake".equals(startsWithDoMake, true)) {
                return deferredDeepLink?.list?.getOrNull(2)
            }
        } else {
            deferredUrl?.let {
                try {
                    return Uri.parse(it)?.getQueryParameter("bi_id")
                } catch (e: Exception) {
                    Logger2.error(TAG, e)
                }
            }
        }
        return null
    }

    fun getMediaSource(): String {
        return mediaSource
    }

    fun isFacebookAds(): Boolean {
        return "Facebook Ads" == mediaSource
    }

    fun isGoogleAdwords(): Boolean {
        return "googleadwords_int" == mediaSource
    }

    fun isTikTokDeepLink(): Boolean {
        return "bytedanceglobal_int" == mediaSource
    }

    fun getBaseUrl(): String {
        return "http://api.app.example"
    }

    /**
     * Clears the pending flag only when a callback exists and returns whether delivery happened;
     * with no callback the action stays pending for setCallback.
     */
    private fun notifyCallback(): Boolean {
        Logger2.info(TAG, "notifyActionConfirm:$action")
        callback?.let {
            callbackPending = false
            it.onAction(action)
            return true
        }
        return false
    }

    private fun decideAction() {
        if (callbackPending) {
            return
        }
        if (!initialized) {
            return
        }
        // Google and Facebook sources need only their own deferred result, while TikTok and any
        // other source wait for both.
        if (isGoogleAdwords()) {
            if (googleDeferredReceived) {
                action = Action.GOOGLE_NO_DEEP_LINK_JUMP
                callbackPending = true
                notifyCallback()
            }
        } else if (isFacebookAds()) {
            if (facebookDeferredReceived) {
                action = Action.FACEBOOK_NO_DEEP_LINK_JUMP
                callbackPending = true
                notifyCallback()
            }
        } else if (isTikTokDeepLink()) {
            if (googleDeferredReceived && facebookDeferredReceived) {
                action = Action.TIKTOK_NO_DEEP_LINK
                callbackPending = true
                notifyCallback()
            }
        } else {
            if (googleDeferredReceived && facebookDeferredReceived) {
                action = Action.OTHER
                callbackPending = true
                notifyCallback()
            }
        }
    }

    fun setFacebookDeferredDeepLink(url: String?) {
        // Only the first call counts, even a null one. A non-null URL marks the source as Facebook
        // and delivers FACEBOOK_DEEP_LINK_JUMP directly, without the initialized check.
        if (facebookDeferredReceived) {
            return
        }
        facebookDeferredReceived = true
        deferredUrl = url
        Logger2.info(TAG, "setFacebookDeferredDeepLink $url")

        url?.let {
            mediaSource = "Facebook Ads"
            action = Action.FACEBOOK_DEEP_LINK_JUMP
            callbackPending = true
            notifyCallback()
        } ?: let {
            decideAction()
        }
    }

    fun setGoogleDeferredDeepLink(resultData: Data?) {
        if (googleDeferredReceived) {
            return
        }
        googleDeferredReceived = true
        deferredDeepLink = resultData
        Logger2.info(TAG, "setGoogleDeferredDeepLink ${resultData?.toString()}")
        // A non-empty list counts as a Google deep link; a null result or an empty list falls
        // through to decideAction.
        if (!resultData?.list.isNullOrEmpty()) {
            mediaSource = "googleadwords_int"
            action = Action.GOOGLE_DEEP_LINK_JUMP
            callbackPending = true
            notifyCallback()
        } else {
            decideAction()
        }
    }

    fun setCallback(callback: DeepLinkCallback?) {
        this.callback = callback
        // Delivers an action that was chosen before any callback existed; a callback set later
        // does not receive it again.
        if (callback != null && callbackPending) {
            callbackPending = false
            callback.onAction(action)
        }
    }

    fun onAppOpenAttribution(map: Map<String, String>?): Boolean {
        Logger2.info(TAG, "setOnAppOpenAttribution ${map?.toString()}")
        if (null == map) {
            return false
        }
        // media_source wins over pid; if both are missing the source is "unknown", which leads to
        // the OTHER path.
        val media = map["media_source"] ?: map["pid"] ?: "unknown"
        if ("VFlyWebShareHoli" == media) {
            Logger2.info(TAG, "Media Source is VFlyWebShareHoli")
            val url = map["inner_url"]
            if (url != null) {
                Logger2.info(TAG, "inner_url = $url")
                try {
                    // inner_url is Base64 of a URL-encoded string and is decoded in that order; a
                    // decoding error leaves innerUrl null, but HOLI_SHARE_DEEP_LINK is still
                    // chosen.
                    innerUrl = URLDecoder.decode(String(Base64Utils.decode(url, 0), charset("utf-8")), "utf-8")
                } catch (e: Exception) {
                    Logger2.error(TAG, e)
                    innerUrl = null
                }
                Logger2.info(TAG, "appsFlyerHoliShareInnerUrl to $innerUrl")
                mediaSource = "VFlyWebShareHoli"
                action = Action.HOLI_SHARE_DEEP_LINK
                callbackPending = true
                // This branch returns before initialized is set, and the result tells whether a
                // callback received the action.
                return notifyCallback()
            } else {
                Logger2.info(TAG, "inner_url is null")
            }
        }
        // Marks attribution as received, which lets decideAction choose an action once the
        // deferred results it needs have arrived; the method returns false even when decideAction
        // delivers one.
        mediaSource = media
        initialized = true
        decideAction()
        return false
    }
}
