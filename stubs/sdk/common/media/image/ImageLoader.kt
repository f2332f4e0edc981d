// Stand-in for the alrebex ad SDK's reward core: image loading into a view, plain or with round corners.
package sdk.common.media.image

import android.widget.ImageView

object ImageLoader {
    fun loadImage(view: ImageView, url: String?) = sdk.core.lib.image.ImageLoader.loadImage(view, url)

    fun loadRoundedImage(view: ImageView, url: String?, radius: Float) = sdk.core.lib.image.ImageLoader.loadRoundImage(view, url, radius)
}
