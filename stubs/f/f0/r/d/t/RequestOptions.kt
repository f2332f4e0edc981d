// Stand-in for the alrebex ad SDK's image options helper (in its renamed Glide): the options its images load with.
package f.f0.r.d.t

import com.bumptech.glide.load.engine.DiskCacheStrategy

object RequestOptions {
    fun defaultOptions(): com.bumptech.glide.request.RequestOptions =
        com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
}
