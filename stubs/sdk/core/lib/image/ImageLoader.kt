// Stand-in for the alrebex ad SDK's core: image loading into a view, plain or with round corners, on Glide.
package sdk.core.lib.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageLoader {
    fun loadImage(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    fun loadRoundImage(view: ImageView, url: String?, radius: Float) {
        val px = (radius * view.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        Glide.with(view).load(url).transform(RoundedCorners(px)).into(view)
    }
}
