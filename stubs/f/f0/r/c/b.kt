// Stand-in for the alrebex ad SDK's utilities (obfuscated names): b.b = load an image URL into a view.
package f.f0.r.c

import android.widget.ImageView
import com.bumptech.glide.Glide

object b {
    fun b(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }
}
