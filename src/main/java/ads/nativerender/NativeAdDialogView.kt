/*
 * Inflates a dialog-style native ad layout once and binds one ad's material into it on each bindAd
 * call. getAdView must come first, as bindAd finds its child views inside that root and the casts
 * fail when it is null. bindAd asks the material for a media view sized to the media area, hands
 * closeView to the prepare info, and rebuilds clickableViews for the caller. Express ads only get
 * the media view, spanning the area's width at its own height. Other ads also get an icon, title,
 * description, call-to-action text, an optional source label, and a fallback main image when no
 * media view is supplied.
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

class NativeAdDialogView(context: Context?) {
     var context: Context? = context
     var adRootView //广告view最外层布局
            : View? = null
     /**
      * Only read here: bindAd passes it to the prepare info and sets its visibility, so it has to
      * be assigned before bindAd.
      */
     var closeView // 关闭按钮
            : View? = null
     /**
      * Refilled by each bindAd. For a self-rendered ad it ends up holding the fallback icon and
      * main image when those were made, then the title, description and call-to-action views.
      */
     var clickableViews: MutableList<View> = ArrayList() // 广告点击区域

    fun getAdView(): View? {
        if (adRootView == null) {
            adRootView = LayoutInflater.from(context).inflate(R.layout.topon_ad_dialog_item, null)
        }
        // Detaching from an earlier parent lets the reused root be added to a new container
        // without the add throwing.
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
        // The casts need a non-null root holding these ids and throw otherwise.
        val titleView = adRootView?.findViewById<View>(R.id.native_ad_title) as TextView
        val descView = adRootView?.findViewById<View>(R.id.native_ad_desc) as TextView
        val ctaView = adRootView?.findViewById<View>(R.id.native_ad_install_btn) as TextView
        val fromView = adRootView?.findViewById<View>(R.id.native_ad_from) as TextView
        val mediaLayout = adRootView?.findViewById<View>(R.id.native_ad_content_image_area) as FrameLayout
        val iconLayout = adRootView?.findViewById<View>(R.id.native_ad_image) as FrameLayout

        //设置关闭view
        nativePrepareInfo.closeView = closeView

        //重置view状态
        titleView.text = ""
        descView.text = ""
        ctaView.text = ""
        fromView.text = ""
        titleView.text = ""
        // Both areas are cleared because the root is reused between ads, and old media or icons
        // would otherwise remain beside the new ones.
        mediaLayout.removeAllViews()
        iconLayout.removeAllViews()

        //广告主图View 大图或者视频
        val mediaView = material.getAdMediaView(mediaLayout, mediaLayout.width)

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
            // Express ads stop after the media view is added, with clickableViews left empty and
            // no text bound. The source label keeps its cleared text rather than being hidden.
            titleView.visibility = View.GONE
            descView.visibility = View.GONE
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
            // Re-shown because an express bind on this reused root may have hidden them.
            titleView.visibility = View.VISIBLE
            descView.visibility = View.VISIBLE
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
        // A supplied icon view is used as is and is not clickable. Otherwise an image view loads
        // the icon URL and is added to the click areas.
        if (adIconView == null) {
            iconLayout.addView(iconImageView)
            iconImageView.setImage(material.getIconImageUrl())
            clickableViews.add(iconImageView)
        } else {
            iconLayout.addView(adIconView)
        }
        TextUtils.isEmpty(material.getAdChoiceIconUrl())
        //添加广告主图View
        if (mediaView != null) {
            // The media view is detached from any previous parent first, since a view can have
            // only one parent. It fills the area and is not added to the click areas, unlike the
            // fallback image below.
            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            mediaLayout.addView(mediaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        } else {
            val mainImageView = ATNativeImageView(
                context
            )
            mainImageView.setImage(material.getMainImageUrl())
            mainImageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            mediaLayout.addView(mainImageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            clickableViews.add(mainImageView)
        }

        //设置文本内容显示
        titleView.text = material.getTitle()
        descView.text = material.getDescriptionText()
        ctaView.text = material.getCallToActionText()
        // isEmpty also treats null as empty, so the label is hidden for a null or empty source.
        if (!TextUtils.isEmpty(material.getAdFrom())) {
            fromView.text = if (material.getAdFrom() != null) material.getAdFrom() else ""
            fromView.visibility = View.VISIBLE
        } else {
            fromView.visibility = View.GONE
        }

        //添加点击区域
        clickableViews.add(titleView)
        clickableViews.add(descView)
        clickableViews.add(ctaView)
    }
}
