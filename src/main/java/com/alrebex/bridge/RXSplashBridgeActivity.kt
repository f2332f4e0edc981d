/*
 * Shows a splash ad that was prepared elsewhere and registered with BridgeManager under a unit id
 * passed in the intent. onCreate looks up both the ad and a BridgeSplashListener for that id. It
 * places the ad's view in a container below the app's icon and name, then routes the ad's click,
 * show, failure and dismiss events to that listener. The activity finishes on dismiss or show
 * failure, and also when the id is empty or the ad or its view is missing, reporting an error
 * first in those cases.
 */
package com.alrebex.bridge

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alrebex.open.R

import lib.core.AdError
import lib.core.ad.AdInfo
import lib.core.ad.splash.SplashAdListener
import lib.core.app.AppInfoUtil
import lib.core.bridge.BridgeManager
import lib.core.bridge.BridgeSplashListener
import lib.core.util.log.LogUtil

class RXSplashBridgeActivity : Activity() {

    /**
     * Null when no listener was registered for the unit id; every call on it is then skipped.
     */
    private var splashAdBridge: BridgeSplashListener? = null

    /**
     * Each event is passed on with the ad's pid; dismiss and show failure also close the activity.
     */
    private val splashListener = object : SplashAdListener {

        override fun onAdClick(adInfo: AdInfo) {
            LogUtil.logE("Bridge Splash onClick")
            splashAdBridge?.onClick(adInfo.pid)
        }

        override fun onAdDismiss(adInfo: AdInfo) {
            LogUtil.logE("Bridge Splash onDismiss")
            splashAdBridge?.onClose(adInfo.pid)
            finish()
        }

        override fun onAdShowSuccess(adInfo: AdInfo) {
            LogUtil.logE("Bridge Splash onShowSuccess")
            splashAdBridge?.onShow(adInfo.pid)
        }

        override fun onAdShowFailure(adInfo: AdInfo, error: AdError) {
            LogUtil.logE("Bridge Splash onShowFailure==>$error")
            splashAdBridge?.onShowError(adInfo.pid, error.errorMsg)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.roulax_activity_bridge_splash)

        val gameIcon = findViewById<ImageView>(R.id.rx_bridge_splash_game_icon)
        val gameName = findViewById<TextView>(R.id.rx_bridge_splash_game_name)

        gameIcon.setImageDrawable(AppInfoUtil.getAppIcon(this))
        gameName.text = AppInfoUtil.getAppName(this)

        val unitID = intent.getStringExtra("unit_id")
        // Looked up before the id check, so even an empty id can be reported to a listener if one
        // is found for it.
        splashAdBridge = BridgeManager.getSplashListener(unitID)
        if (TextUtils.isEmpty(unitID)) {
            LogUtil.logE("Bridge Splash unit_id isEmpty")
            splashAdBridge?.onShowError(AdInfo("unknown").toString(), AdError.emptyUnitId().errorMsg)
            finish()
            return
        }

        // The id is known to be non-empty here, so the non-null assertion holds.
        val splashAd = BridgeManager.getSplashAd(unitID!!)
        if (null == splashAd) {
            LogUtil.logE("Bridge RXSplashAd is null")
            splashAdBridge?.onShowError(AdInfo(unitID).toString(), "Bridge RXSplashAd is null")
            finish()
            return
        }
        // Attached before the view is added, so later show and dismiss events reach the bridge.
        splashAd.setAdListener(splashListener)

        // A null view is reported as a show error and ends the activity.
        val view = splashAd.getAdView(this)
        if (null != view) {
            findViewById<FrameLayout>(R.id.rx_bridge_splash_container).addView(view)
        } else {
            LogUtil.logE("Bridge Splash view isEmpty")
            splashAdBridge?.onShowError(AdInfo(unitID).toString(), "Bridge Splash view is null")
            finish()
        }
    }
}
