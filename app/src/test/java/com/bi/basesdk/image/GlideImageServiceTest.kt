/*
 * Writes an 8 by 6 red PNG to the app's files and loads it into an ImageView through the
 * IImageService that Axis returns. The test then waits until the view shows a BitmapDrawable. The
 * listener only records a GlideException, so the wait can stop early with the failure's root
 * causes instead of running out. The final check compares shapes rather than sizes, since the
 * bitmap may be scaled to the view.
 */
package com.bi.basesdk.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.ai.fly.base.service.await
import com.bi.baseapi.service.image.IImageService
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class GlideImageServiceTest {

    @Test
    fun loadsAnImageFileIntoAView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.filesDir, "red.png")
        file.outputStream().use {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val view = ImageView(activity)
        activity.setContentView(view)

        var failure: GlideException? = null
        Axis.getService(IImageService::class.java)!!.universalLoadUrl(file.path, view, 0, object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                failure = e
                // Returning false leaves Glide's normal failure handling in place.
                return false
            }

            // Returning false lets Glide put the drawable into the view, which the wait below
            // looks for.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false
        }, -1)
        // check throws as soon as a failure is recorded, ending the wait with the root causes in
        // its message.
        await { check(failure == null) { "load failed: ${failure?.rootCauses}" }; view.drawable is BitmapDrawable }
        // fitted to the view, in the image's 8:6 shape
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // This is the 8:6 ratio cross-multiplied. An 8 by 6 bitmap gives 48 = 48, and a 16 by 12
        // one gives 96 = 96.
        assertEquals(bitmap.width * 6, bitmap.height * 8)
    }
}
