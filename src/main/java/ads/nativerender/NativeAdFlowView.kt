/*
 * Inflates a feed-style native ad layout once and binds an ad's material into it on each bindAd
 * call. bindAd reads its child views from the root that getAdView creates, so getAdView must be
 * called first or the casts throw. bindAd requests a media view sized to the media area, gives
 * closeView to the prepare info, and rebuilds clickableViews for the caller. Express ads show only
 * that media view at its own height. Other ads show an icon, title, call-to-action text and either
 * the media view or a fallback main image.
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

class NativeAdFlowView(context: Context?) {
     var context: Context? = context
     var adRootView //广告view最外层布局
            : View? = null
     /**
      * Only read here, so it must be set before bindAd to reach the prepare info.
      */
     var closeView // 关闭按钮
            : View? = null
     /**
      * Rebuilt by bindAd. For a self-rendered ad it holds the fallback icon and main image when
      * created, then the title and call-to-action views.
      */
     var clickableViews: MutableList<View> = ArrayList() // 广告点击区域

    fun getAdView(): View? {
        if (adRootView == null) {
            adRootView = LayoutInflater.from(context).inflate(R.layout.topon_ad_flow_native, null)
        }
        // Detached from any earlier parent so the reused root can be added again without the add
        // throwing.
        if (adRootView!!.parent != null) {
            (adRootView!!.parent as ViewGroup).removeView(adRootView)
        }
        return adRootView
    }

    fun getSelfRenderView(): View? {
        return adRootView?.findViewById(R.id.self_render_view)
    }

    fun bindAd(nativeAd: NativeAd, nativePrepareInfo: ATNativePrepareInfo) {
        clickableViews.clear()
        val adMaterial = nativeAd.adMaterial
        // Requires getAdView to have run and these ids to exist in the layout; the casts throw
        // otherwise.
        val titleView = adRootView?.findViewById<View>(R.id.native_ad_title) as TextView
        val ctaView = adRootView?.findViewById<View>(R.id.native_ad_install_btn) as TextView
        val mediaLayout = adRootView?.findViewById<View>(R.id.native_ad_content_image_area) as FrameLayout
        val iconLayout = adRootView?.findViewById<View>(R.id.native_ad_image) as FrameLayout

        //设置关闭view
        nativePrepareInfo.closeView = closeView

        //重置view状态
        titleView.text = ""
        ctaView.text = ""
        titleView.text = ""
        // The reused root still holds the previous ad's media and icon, which would stack without
        // this clearing.
        mediaLayout.removeAllViews()
        iconLayout.removeAllViews()

        //广告主图View 大图或者视频
        val mediaView = adMaterial.getAdMediaView(mediaLayout, mediaLayout.width)

        //广告类型 1:Video 2:Image
        val adType = adMaterial.adType
        Log.i(
            "NativeDemoRender",
            "Ad type:" + if (adType == "1") {
                "Video"
            } else if (adType == "2") {
                "Image"
            } else {
                "0"
            }
        )
        //判断展示自渲染广告还是模版广告
        if (nativeAd.isNativeExpress) {
            // Express ads return after the media view is added, leaving clickableViews empty and
            // the title and call-to-action texts cleared.
            titleView.visibility = View.GONE
            ctaView.visibility = View.GONE
            iconLayout.visibility = View.GONE
            if (closeView != null) {
                closeView!!.visibility = View.GONE
            }
            if (mediaView!!.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            mediaLayout.addView(mediaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            return
        } else {
            // Made visible again since an earlier express bind on this root may have hidden them.
            titleView.visibility = View.VISIBLE
            ctaView.visibility = View.VISIBLE
            iconLayout.visibility = View.VISIBLE
            if (closeView != null) {
                closeView!!.visibility = View.VISIBLE
            }
        }

        //广告的Icon View
        val adIconView = adMaterial.getAdIconView()

        //广告AppIcon
        val iconImageView = ATNativeImageView(
            context
        )
        // A supplied icon view is added without becoming clickable. Otherwise an image view loads
        // the icon URL and becomes a click area.
        if (adIconView == null) {
            iconLayout.addView(iconImageView)
            iconImageView.setImage(adMaterial.getIconImageUrl())
            clickableViews.add(iconImageView)
        } else {
            iconLayout.addView(adIconView)
        }
        TextUtils.isEmpty(adMaterial.getAdChoiceIconUrl())
        //添加广告主图View
        if (mediaView != null) {
            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            mediaLayout.addView(mediaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        } else {
            val mainImageView = ATNativeImageView(
                context
            )
            mainImageView.setImage(adMaterial.getMainImageUrl())
            mainImageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            mediaLayout.addView(mainImageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            clickableViews.add(mainImageView)
        }

        //设置文本内容显示
        titleView.text = adMaterial.getTitle()
        ctaView.text = adMaterial.getCallToActionText()

        //添加点击区域
        clickableViews.add(titleView)
        clickableViews.add(ctaView)
    }
}
