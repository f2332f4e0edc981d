package image.url

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Targets for preloads: they keep nothing and let their request manager clear them once the
 * image is in the cache, so a preload holds no bitmap.
 */
object SafetyPreloadFactory {

    @JvmStatic
    fun createTarget(requestManager: RequestManager, width: Int, height: Int): Target<Drawable> =
            PreloadTarget(requestManager, width, height)

    private class PreloadTarget(private val requestManager: RequestManager, width: Int, height: Int)
        : CustomTarget<Drawable>(width, height) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            requestManager.clear(this)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }
}
