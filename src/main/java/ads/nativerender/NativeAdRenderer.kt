/*
 * Fills one inflated native-ad layout with a NativeAd's material. The adView2 getter must be read
 * first, because renderAd looks up its child views in the layout that adView2 inflates. Each
 * renderAd call resets the layout, takes the express or self-rendered path, and rebuilds
 * clickViews.
 */
package ads.nativerender

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.dralavo.overseaads.R

class NativeAdRenderer(private var context: Context?) {

    private var adView: View? = null
    /**
     * Optional view handed to the prepare info as its close view. renderAd hides it for express
     * ads and shows it otherwise.
     */
    var closeView: View? = null
    /**
     * Inflates the layout only on first access. On every access it detaches the view from any
     * parent, so the same view can be added to a new container without addView's
     * already-has-a-parent error.
     */
    val adView2: View?
        get() {
            if (adView == null) {
                adView = LayoutInflater.from(context).inflate(R.layout.topon_ad_video_flow_native, null)
            }
            if (adView!!.parent != null) {
                (adView!!.parent as ViewGroup).removeView(adView)
            }
            return adView
        }
    val selfRenderView: View?
        get() = adView?.findViewById(R.id.self_render_view)

    /**
     * Cleared at the start of each renderAd. It stays empty after an express render; otherwise it
     * holds the three text views plus any image views this class created.
     */
    var clickViews: MutableList<View> = ArrayList()
    fun renderAd(nativeAd: NativeAd, nativePrepareInfo: ATNativePrepareInfo) {
        clickViews.clear()
        val adMaterial = nativeAd.adMaterial
        val titleTv = adView?.findViewById<View>(R.id.native_ad_title) as TextView
        val desTv = adView?.findViewById<View>(R.id.native_ad_desc) as TextView
        val ctaTv = adView?.findViewById<View>(R.id.native_ad_install_btn) as TextView
        val contentImageAreaView = adView?.findViewById<View>(R.id.native_ad_content_image_area) as FrameLayout
        val imageArea = adView?.findViewById<View>(R.id.native_ad_image) as FrameLayout
        nativePrepareInfo.closeView = closeView
        // Text and children are wiped first, so a reused layout never keeps the previous ad's
        // content.
        titleTv.text = ""
        desTv.text = ""
        ctaTv.text = ""
        titleTv.text = ""
        contentImageAreaView.removeAllViews()
        imageArea.removeAllViews()
        // The container's current width is passed, and it is 0 before layout.
        val pvMediaView = adMaterial.getAdMediaView(contentImageAreaView, contentImageAreaView.width)
        val type = adMaterial.adType
        // "1" is a video ad, "2" an image ad
        Log.i("NativeDemoRender", "Ad type:" + if (type == "1") "Video" else if (type == "2") "Image" else "0")
        // Express ads show only the media view, at full width with its height wrapped, and every
        // other view is hidden.
        if (nativeAd.isNativeExpress) {
            titleTv.visibility = View.GONE
            desTv.visibility = View.GONE
            ctaTv.visibility = View.GONE
            imageArea.visibility = View.GONE
            if (closeView != null) closeView!!.visibility = View.GONE
            if (pvMediaView.parent != null) {
                (pvMediaView.parent as ViewGroup).removeView(pvMediaView)
            }
            contentImageAreaView.addView(pvMediaView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            titleTv.visibility = View.VISIBLE
            desTv.visibility = View.VISIBLE
            ctaTv.visibility = View.VISIBLE
            imageArea.visibility = View.VISIBLE
            if (closeView != null) closeView!!.visibility = View.VISIBLE
            //set icon view
            val adIconView = adMaterial.adIconView
            val atNativeImageView = ATNativeImageView(context)
            // Without an SDK icon view, an image view loads the icon URL and is registered for
            // clicks. A provided icon view is added but not registered.
            if (adIconView == null) {
                imageArea.addView(atNativeImageView)
                atNativeImageView.setImage(adMaterial.iconImageUrl)
                clickViews.add(atNativeImageView)
            } else {
                imageArea.addView(adIconView)
            }

            val adLogoUrl = adMaterial.adChoiceIconUrl
            TextUtils.isEmpty(adLogoUrl)
            if (pvMediaView != null) { // video and image
                if (pvMediaView.parent != null) (pvMediaView.parent as ViewGroup).removeView(pvMediaView)
                contentImageAreaView.addView(pvMediaView, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                // With no media view, the main image URL is shown in an image view that fills the
                // area and takes clicks.
                val imageView = ATNativeImageView(context)
                imageView.setImage(adMaterial.mainImageUrl)
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                imageView.layoutParams = layoutParams
                contentImageAreaView.addView(imageView, layoutParams)
                clickViews.add(imageView)
            }
            // On this path the text views are always registered as click views.
            titleTv.text = adMaterial.title
            desTv.text = adMaterial.descriptionText
            ctaTv.text = adMaterial.callToActionText
            clickViews.add(titleTv)
            clickViews.add(desTv)
            clickViews.add(ctaTv)
        }
    }

}
