package app.imageload

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder

/** What IImageService.with gives: image requests bound to a context. */
interface ImageRequestManager {
    fun load(model: Any?): RequestBuilder<Drawable>
}
