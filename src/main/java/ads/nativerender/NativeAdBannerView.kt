/*
 * Inflates a native banner layout once and fills it with one ad's material each time an ad is
 * bound. getAdView must run before bindAd, because bindAd looks up its child views inside the
 * inflated root and the casts fail when that root is null. bindAd clears and refills
 * clickableViews and hands closeView to the prepare info, so both are set for the caller once it
 * returns. Template (express) ads only have the self-rendered views hidden. Other ads get an icon,
 * title, call-to-action text and an optional source label.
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

class NativeAdBannerView(context: Context?) {
     var context: Context? = context
     var adRootView //广告view最外层布局
            : View? = null
     /**
      * Within this class it is only read: bindAd passes it to the prepare info and toggles its
      * visibility, so it must be assigned before bindAd for either to take effect.
      */
     var closeView // 关闭按钮
            : View? = null
     /**
      * Rebuilt by every bindAd call. For a self-rendered ad it holds the fallback icon image when
      * one was made, then the main image, title and call-to-action views, in that order.
      */
     var clickableViews: MutableList<View> = ArrayList() // 广告点击区域

    fun getAdView(): View? {
        if (adRootView == null) {
            adRootView = LayoutInflater.from(context).inflate(R.layout.topon_ad_native_banner, null)
        }
        // A root still attached to an earlier container is detached first, since adding a view
        // that already has a parent throws. This lets the same root be shown again in a new
        // container.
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
        val material = nativeAd.adMaterial
        // These casts require getAdView to have been called and the layout to contain these ids;
        // otherwise they throw instead of yielding null.
        val titleView = adRootView?.findViewById<View>(R.id.native_ad_title) as TextView
        val ctaView = adRootView?.findViewById<View>(R.id.native_ad_install_btn) as TextView
        val fromView = adRootView?.findViewById<View>(R.id.native_ad_from) as TextView
        val iconLayout = adRootView?.findViewById<View>(R.id.native_ad_image) as FrameLayout

        //设置关闭view
        nativePrepareInfo.closeView = closeView

        //重置view状态
        titleView.text = ""
        ctaView.text = ""
        fromView.text = ""
        titleView.text = ""
        // The same root is reused between ads, so the old icon is removed to keep icons from
        // stacking.
        iconLayout.removeAllViews()

        //广告类型 1:Video 2:Image
        val adType = material.adType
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
            // Express ads stop here with clickableViews left empty and no material bound. The
            // source label is not hidden but keeps the text cleared above.
            titleView.visibility = View.GONE
            ctaView.visibility = View.GONE
            iconLayout.visibility = View.GONE
            if (closeView != null) {
                closeView!!.visibility = View.GONE
            }
            return
        } else {
            // Views are shown again because an earlier express bind on this reused root may have
            // hidden them.
            titleView.visibility = View.VISIBLE
            ctaView.visibility = View.VISIBLE
            iconLayout.visibility = View.VISIBLE
            if (closeView != null) {
                closeView!!.visibility = View.VISIBLE
            }
        }

        //广告的Icon View
        val adIconView = material.getAdIconView()

        //广告AppIcon
        val iconImageView = ATNativeImageView(
            context
        )
        // An SDK-supplied icon view is added as is and is not made clickable. Otherwise an image
        // view loads the icon URL and joins the click areas.
        if (adIconView == null) {
            iconLayout.addView(iconImageView)
            iconImageView.setImage(material.getIconImageUrl())
            clickableViews.add(iconImageView)
        } else {
            iconLayout.addView(adIconView)
        }
        TextUtils.isEmpty(material.getAdChoiceIconUrl())
        //广告主图View
        val mainImageView = ATNativeImageView(
            context
        )
        mainImageView.setImage(material.getMainImageUrl())
        mainImageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        clickableViews.add(mainImageView)

        //设置文本内容显示
        titleView.text = material.getTitle()
        ctaView.text = material.getCallToActionText()
        // isEmpty is also true for null, so the label is hidden when the source is null or empty.
        if (!TextUtils.isEmpty(material.getAdFrom())) {
            fromView.text = if (material.getAdFrom() != null) material.getAdFrom() else ""
            fromView.visibility = View.VISIBLE
        } else {
            fromView.visibility = View.GONE
        }

        //添加点击区域
        clickableViews.add(titleView)
        clickableViews.add(ctaView)
    }
}
