package com.dralavo.imageloader

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import android.graphics.Bitmap

/**
 * Loads images into views through Glide, bound to the lifecycle of the context or fragment given
 * to [with].
 */
object ImageLoader {

    @JvmStatic
    fun with(context: Context?): ImageRequest = ImageRequest(context?.let { Glide.with(it) })

    @JvmStatic
    fun with(fragment: Fragment): ImageRequest = ImageRequest(Glide.with(fragment))

    class ImageRequest internal constructor(private val glide: RequestManager?) {

        /** The image at [url] into [view], showing [placeholder] until it is there and when it fails. */
        fun load(view: ImageView?, url: String?, placeholder: Int) {
            if (view == null) return
            if (glide == null || url.isNullOrEmpty()) return view.setImageResource(placeholder)
            glide.load(url).placeholder(placeholder).error(placeholder).into(view)
        }

        /** As [load], the image shaped by [transformation]. */
        fun load(view: ImageView?, url: String?, placeholder: Int, transformation: Transformation<Bitmap>) {
            if (view == null) return
            if (glide == null || url.isNullOrEmpty()) return view.setImageResource(placeholder)
            glide.load(url).transform(transformation).placeholder(placeholder).error(placeholder).into(view)
        }

        /** As [load], cropped to a circle (avatars). */
        fun loadAvatar(view: ImageView?, url: String?, placeholder: Int) {
            if (view == null) return
            if (glide == null || url.isNullOrEmpty()) return view.setImageResource(placeholder)
            glide.load(url).circleCrop().placeholder(placeholder).error(placeholder).into(view)
        }
    }
}
