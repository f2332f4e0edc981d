/*
 * Full-screen preview of one image whose location arrives as an intent extra. launch stores the
 * path under EXTRA_IMAGE_URL and starts the activity. onCreate sets the layout and runs
 * setupBaseView; initData then reads the extra and asks the image service to load it into the
 * preview view, and setupBackButton wires the back icon to finish.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView

import app.imageload.DiskCacheConfig

import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.minivideo.main.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import tv.athena.core.axis.Axis

class ImagePreviewActivity : BaseActivity() {
    lateinit var imageUrl: String

    fun setupBackButton() {
        findViewById<ImageView?>(R.id.video_preview_back)?.apply {
            setOnClickListener { finish() }
        }
    }


    fun initData() {
        imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL).orEmpty()
        // If no IImageService is registered, nothing is loaded.
        Axis.getService(IImageService::class.java)?.apply {
            universalLoadUrl(
                    imageUrl,
                    findViewById<XuanImageView>(R.id.preview_image),
                    R.color.white,
                    PreviewLoadListener(),
                    false,
                    false,
                    DiskCacheConfig(false,  DiskCacheStrategy.RESOURCE),
                        false,
                    -1)
        }
    }

    fun initView(savedInstanceState: Bundle?) {
        setupBaseView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the three init calls, since each of them looks up views by
        // id.
        setContentView(R.layout.activity_image_preview)
        initView(savedInstanceState)
        initData()
        setupBackButton()
    }

    /**
     * Both callbacks return false, so Glide goes on with its default handling of the loaded
     * resource or the failure.
     */
    class PreviewLoadListener: RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable?,
                                     model: Any?,
                                     target: Target<Drawable>?,
                                     dataSource: DataSource?,
                                     isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onLoadFailed(e: GlideException?,
                                  model: Any?,
                                  target: Target<Drawable>?,
                                  isFirstResource: Boolean): Boolean {
            return false
        }
    }

    companion object NotificationLauncher {

        private const val EXTRA_IMAGE_URL = "image_url"

        /**
         * The path given here is the value initData later reads back and loads.
         */
        fun launch(context: Context, videoPath: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_URL, videoPath)
            context.startActivity(intent)
        }
    }
}
