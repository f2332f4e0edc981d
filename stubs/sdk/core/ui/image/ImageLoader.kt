// Stand-in for the alrebex ad SDK's core: its image loader, Glide.
package sdk.core.ui.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoader {
    fun with(context: Context): RequestManager = Glide.with(context)
}
