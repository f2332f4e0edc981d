package com.bi.basesdk.image

import android.graphics.drawable.Drawable
import app.imageload.ImageRequestManager
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/** The image request manager of IImageService.with, over Glide's RequestManager. */
class GlideRequestWrapper(private val requestManager: RequestManager) : ImageRequestManager {
    override fun load(model: Any?): RequestBuilder<Drawable> = requestManager.load(model)
}
