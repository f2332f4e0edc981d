/*
 * Data-binding adapter that loads a filter thumbnail into an ImageView. It picks a fallback
 * drawable from the placeholder or, for two effect ids, a bundled icon. With no URL it shows that
 * drawable directly; otherwise it passes the URL and the fallback to the image service.
 */
package app.filter.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import app.log2.debugDefault
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.R
import annotation.ExposedApi
import tv.athena.core.axis.Axis

/**
 * @description 公共ImageView 扩展，使用此方式加载图
 */
object FilterImageBindingAdapter {

    /**
     * @description 加载滤镜图片，url 为空时使用占位图
     *
     * @param imageView ImageView
     * @param imageUrl String
     * @param placeholder Int?
     */
    @JvmStatic
    @BindingAdapter(value = ["FilterGlideImageUrl", "FilterGlideImagePlaceHolder", "from", "effectId"], requireAll = false)
    @ExposedApi
    fun loadFilterImage(
            imageView: ImageView,
            imageUrl: String?,
            placeholder: Int?,
            from: Int ?,
            effectId: Int?
    ) {
        // Zero means no fallback image, and a null placeholder is treated the same as 0.
        var src = if (placeholder == null || placeholder == 0) {
            0
        } else {
            placeholder
        }
        // These effect ids use bundled drawables instead of the placeholder
        when (effectId) {
            3001 -> {
                src = R.drawable.icon_filter_original
            }
            3002 -> {
                src = R.drawable.icon_filter_bright
            }
        }
        if (imageUrl.isNullOrEmpty()) {
            debugDefault(tag = "FilterImageViewBindingAdapter", message = "loadGlideImageWithUrl imageUrl is null or empty")
            // With neither a URL nor a fallback, the view keeps whatever image it already shows.
            if (src == 0) {
                debugDefault(tag = "FilterImageViewBindingAdapter", message = "loadGlideImageWithUrl placeholder is null or 0")
            } else {
                imageView.setImageResource(src)
            }
        } else {
            // If no IImageService is registered, nothing is loaded and nothing is logged. An
            // absent from value is sent as 2.
            val iImageService = Axis.getService(IImageService::class.java)
            iImageService?.loadUrl(
                    imageUrl, imageView, src, false, from ?: 2
            )
        }

    }
}
