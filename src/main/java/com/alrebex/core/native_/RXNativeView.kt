/*
 * Renders a native ad from a NativeInfo into this ConstraintLayout and reports its lifecycle
 * through a NativeListenerProxy keyed by the request id. render must run on the main thread and
 * succeeds only once per instance. It inflates one layout and fills either the single-image layer
 * (style 2) or the normal layer with icon, image, title, description and call to action, then
 * reports render success. The shown event is checked whenever the window is visible after
 * rendering, and a posted check guarded by hasCallbackShown reports it at most once. A more button
 * opens a full-screen popup whose close button detaches this view and reports close.
 */
package com.alrebex.core.native_

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.open.R
import sdk.core.AdError
import sdk.core.ad.nativead.NativeInfo
import sdk.core.ad.nativead.NativeListenerProxy
import sdk.core.api.AdInfo
import sdk.core.api.nativead.NativeAd
import sdk.core.api.nativead.NativeEventListener
import sdk.core.common.util.isViewVisible
import sdk.core.ui.image.ImageLoader

@SuppressLint("ViewConstructor")
internal class RXNativeView(private val mRequestId: String, private val mNativeInfo: NativeInfo, pContext: Context) :
    ConstraintLayout(pContext), NativeAd {


    /**
     * Built lazily from the unit id and passed to the show, click, close and failure callbacks.
     */
    private val mAdInfo: AdInfo by lazy {
        AdInfo(mNativeInfo.getUnitId())
    }
    /**
     * Forwards events to whatever listener setRXNativeListener installs, so a listener set after
     * render still receives later events.
     */
    private val mRXNativeListener: NativeListenerProxy by lazy {
        NativeListenerProxy(mRequestId)
    }

    /**
     * Set at the end of initView and read by render and onWindowVisibilityChanged: it blocks a
     * second render and gates the shown check.
     */
    @Volatile
    private var hasRendered = false
    private lateinit var mRootView: ViewGroup

    fun getRequestId(): String {
        return mRequestId
    }

    /**
     * Only the posted check in postShownCheck calls this, after it has set hasCallbackShown.
     */
    private fun callBackShown() {
        if (isViewVisible()) {
            mRXNativeListener.onShow(mNativeInfo, mAdInfo)
        }
    }

    private fun initView() {
        // Inflating with this as root attaches the layout and returns the root itself, so
        // mRootView is this view.
        mRootView = LayoutInflater.from(context)
            .inflate(R.layout.roulax_native_large, this) as ViewGroup
        mRootView.setOnClickListener {
            mRXNativeListener.onClick(mNativeInfo, mAdInfo)
        }
        // Style 2 uses the single-image layer; every other value uses the normal layer, and only
        // the chosen layer is made visible.
        if (mNativeInfo.getStyle() == 2) {
            val vNormalLayer: View = findViewById(R.id.roulax_layer_native_single_img)
            vNormalLayer.visibility = View.VISIBLE
            val vNativeIv = findViewById<ImageView>(R.id.roulax_iv_single)
            loadImg(mNativeInfo.getImageUrl(),vNativeIv)
            val vMoreBtn = findViewById<View>(R.id.roulax_btn_native_single_more)
            vMoreBtn.setOnClickListener {
                showMorDialog()
            }
        } else {
            val vNormalLayer: View = findViewById(R.id.roulax_layer_native_normal)
            vNormalLayer.visibility = View.VISIBLE
            val vNativeIcon = findViewById<ImageView>(R.id.roulax_iv_native_icon)
            loadImg(mNativeInfo.getIconUrl(),vNativeIcon)
            val vNativeIv = findViewById<ImageView>(R.id.roulax_iv_native_img)
            loadImg(mNativeInfo.getImageUrl(),vNativeIv)
            val vNativeTitle = findViewById<TextView>(R.id.roulax_tv_native_name)
            vNativeTitle.text = mNativeInfo.getName()
            val vNativeDesc = findViewById<TextView>(R.id.roulax_tv_native_intro)
            vNativeDesc.text = mNativeInfo.getDescription()
            val vMoreBtn = findViewById<ImageView>(R.id.roulax_btn_native_more)
            vMoreBtn.setOnClickListener {
                showMorDialog()
            }
            val vInstallBtn = findViewById<TextView>(R.id.roulax_btn_native_install)
            vInstallBtn.text = mNativeInfo.getCallToAction()
        }
        // hasRendered is set before render success is reported, so a visibility change from then
        // on can post the shown check.
        hasRendered = true
        mRXNativeListener.onRenderSuccess(mNativeInfo, mRootView)
        // If the window is already visible, no later visibility change may arrive, so the check is
        // posted here.
        if (windowVisibility == View.VISIBLE) {
            postShownCheck()
        }
    }

    private fun loadImg(url:String,imageView: ImageView){
        // Any URL containing ".gif", such as "a.gif?x=1", is loaded as an animated GIF; all others
        // load as plain images.
        if (url.contains(".gif")) {
            ImageLoader.with(context).asGif().load(url).into(imageView)
        } else {
            ImageLoader.with(context).load(url).into(imageView)
        }
    }

    private fun showMorDialog() {
        val vView: View =
            LayoutInflater.from(context)
                .inflate(R.layout.roulax_dialog_native_more, this, false)
        val vCloseBtn = vView.findViewById<View>(R.id.roulax_btn_native_more_close)
        vCloseBtn.setOnClickListener {
            // Close acts only while this view has a parent: it removes itself, dismisses the popup
            // and reports close; otherwise the tap does nothing.
            val vParent = mRootView.parent
            if (vParent != null) {
                (vParent as ViewGroup).removeView(mRootView)
                popupWindow?.dismiss()
                mRXNativeListener.onClose(mNativeInfo, mAdInfo)
            }

        }
        val vCancelBtn = vView.findViewById<View>(R.id.roulax_btn_native_more_cancel)
        vCancelBtn.setOnClickListener {
            popupWindow?.dismiss()
        }
        // The popup is built from the first inflated view and reused on later calls.
        if (popupWindow == null) {
            popupWindow = PopupWindow(vView as ViewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // Anchored to this view's window, at the top with no offset, filling the window.
        popupWindow?.showAtLocation(this, Gravity.TOP, 0, 0)
    }

    private var popupWindow: PopupWindow? = null


    private var hasCallbackShown: Boolean = false

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Show is reported at most once. It needs a finished render and a visible window, checked
        // when either becomes true. The post runs the visibility check on a later message-loop pass.
        if (visibility == View.VISIBLE && hasRendered && !hasCallbackShown) {
            postShownCheck()
        }
    }

    private fun postShownCheck() {
        // Posting defers the visibility check to a later pass; the flag is rechecked inside
        // because several checks may be queued.
        post {
            if (!hasCallbackShown && isViewVisible()) {
                hasCallbackShown = true
                callBackShown()
            }
        }
    }

    /**
     * The proxy holds the listener, so it can be set before or after render.
     */
    override fun setRXNativeListener(pRXNativeEventListener: NativeEventListener) {
        mRXNativeListener.setListener(pRXNativeEventListener)
    }


    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun render() {
        // Render start is reported even when the call then fails; both failures use code 9015.
        mRXNativeListener.onRenderStart(mNativeInfo)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mRXNativeListener.onRenderFail(
                mNativeInfo,
                mAdInfo,
                AdError("9015", "Please call render in main thread")
            )
            return
        }
        if (hasRendered) {
            mRXNativeListener.onRenderFail(
                mNativeInfo,
                mAdInfo,
                AdError("9015", "Has already rendered")
            )
            return
        }
        initView()
    }

}
