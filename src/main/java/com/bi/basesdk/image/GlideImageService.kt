/*
 * Wraps Glide behind IImageService. Each entry point first rejects work whose host activity is
 * finishing or destroyed, then rewrites the resource through OssImageCompressureUtil using
 * ossStyle. It then builds RequestOptions from its flags and either loads into an ImageView,
 * submits a view-less download, or loads into a preload target. Most overloads only fill in fixed
 * defaults and forward to one of the full-parameter methods: load (by string or by resource id),
 * loadWebp, download, downloadBitmap, preload, universalDownload, universalLoadUrl and
 * universalPreload. Both preload paths share the preloadTargets list, which is capped at
 * MAX_TARGETS_COUNT and emptied by cancelAllPreload. Fade listeners take over drawing, replacing
 * Glide's own display with a placeholder-to-image transition when the image did not come from the
 * memory cache.
 */
package com.bi.basesdk.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.imageload.DiskCacheConfig
import logging.debug
import logging.debugDefault
import logging.info
import logging.warnf
import com.bi.baseapi.image.ImageResource
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.image.drawable.TransitionLayerDrawable
import com.bi.basesdk.image.util.OssImageCompressureUtil
import com.bi.basesdk.util.ActivityUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import image.url.SafetyPreloadFactory
import java.lang.ref.WeakReference
import java.util.LinkedList
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.util.RuntimeInfo

/**
 * @Description 封装接口+门面模式 暴露使用
 */
@SuppressLint("CheckResult")
@ServiceRegister(serviceInterface = IImageService::class)
class GlideImageService : IImageService, AxisLifecycle {

    /**
     * Called only from universalLoadUrl's listeners and its final log line; everything here goes
     * to debug under LOG_TAG.
     */
    private fun logMessage(message: String) {
        debug(LOG_TAG, message)
    }

    /**
     * Gives direct access to a Glide RequestManager for the context. None of this class's checks
     * apply on this path: there is no activity liveness test, no OSS URL rewrite and no disk-cache
     * switch.
     */
    override fun with(context: Context): GlideRequestWrapper {
        return GlideRequestWrapper(Glide.with(context))
    }

    /**
     * Targets started by preload and universalPreload, oldest at the head. Every access
     * synchronizes on the list itself. Entries are weak references, so this list alone does not
     * keep a target reachable; an entry whose target has been collected is simply discarded when
     * it is reached.
     */
    private val preloadTargets = LinkedList<WeakReference<Target<Drawable>>>()

    override fun init() {

    }

    /**
     * Clears every target that is still reachable through a RequestManager for the given context,
     * then removes every entry, collected or not, so the list always ends empty. Nothing is logged
     * or cleared when the list is already empty.
     */
    override fun cancelAllPreload(context: Context) {
        // Takes the same lock as the add-and-evict blocks in the preload methods, so a preload
        // running at the same time cannot add while this walk is removing.
        synchronized(preloadTargets) {
            if (!preloadTargets.isEmpty()) {
                info(LOG_TAG, "cancelAllPreload")
                val glide = Glide.with(context)
                val iterator: MutableIterator<WeakReference<Target<Drawable>>> =
                        preloadTargets.iterator()
                while (iterator.hasNext()) {
                    val `val` = iterator.next()
                    // A collected entry has nothing to cancel, but it is still removed on the next
                    // line.
                    if (`val`.get() != null) glide.clear(`val`.get())
                    // Removal goes through the iterator because removing from the list during the
                    // walk would throw ConcurrentModificationException.
                    iterator.remove()
                }
            }
        }
    }

    override fun unInit() {

    }

    /**
     * Added by the string form of load when fadeIn is set. Instead of letting Glide put the image
     * on the view, it builds a two-layer transition from the placeholder to the loaded image and
     * sets that on the view.
     */
    private class PlaceholderFadeListener(private val placeholderRes: Int) : RequestListener<Drawable> {
        override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            info(LOG_TAG, "onResourceReady->model=$model, dataResource=" + dataSource?.name)
            // The fade only happens for ImageView targets that have a placeholder, for results not
            // served from the memory cache, and for results that are neither WebpDrawable nor
            // GifDrawable. Example: with holderRes set, a URL decoded from disk fades in; the same
            // URL hit again from memory fails the test and is shown directly by Glide.
            if (target is ImageViewTarget<*> && placeholderRes != 0 && dataSource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                // The placeholder is inflated fresh from the application context, not from the
                // view's context.
                val placeholder: Drawable? = ContextCompat.getDrawable(RuntimeInfo.getAppContext(), placeholderRes)
                val layers: Array<Drawable?> = arrayOfNulls(2)
                layers[0] = placeholder
                layers[1] = drawable
                // Layer 0 is the starting picture (the placeholder) and layer 1 is the end (the
                // loaded image).
                val transitionDrawable = TransitionLayerDrawable(layers, false)
                transitionDrawable.setDuration(200)
                val imageView: ImageView = target.view
                // The drawable is placed on the view before the transition starts, so the
                // animation runs on what the view actually shows.
                imageView.setImageDrawable(transitionDrawable)
                transitionDrawable.startTransition(1)
                // Returning true tells Glide the result was handled, so Glide does not also set
                // the resource on the target and overwrite the transition.
                return true
            }
            // Returning false leaves delivery to Glide, including its own animation unless the
            // options called dontAnimate.
            return false
        }

        /**
         * Only logs the model and causes. Returning false lets Glide still run the target's
         * failure handling.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            debugDefault(LOG_TAG, "onLoadFailed->model=$model, cause=" + e?.causes + ", message=" + e?.message)
            return false
        }

    }

    /**
     * Added by the full loadWebp when fadeIn is set; it applies the same fade rules as
     * PlaceholderFadeListener. Because WebpDrawable results fail the test, animated WebP images
     * are always shown by Glide itself and never faded.
     */
    private class WebpFadeListener(private val placeholderRes: Int) : RequestListener<Drawable> {
        override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            info(LOG_TAG, "onResourceReady->model=$model, dataResource=" + dataSource?.name)
            if (target is ImageViewTarget<*> && placeholderRes != 0 && dataSource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                val placeholder: Drawable? = ContextCompat.getDrawable(RuntimeInfo.getAppContext(), placeholderRes)
                val layers: Array<Drawable?> = arrayOfNulls(2)
                layers[0] = placeholder
                layers[1] = drawable
                val transitionDrawable = TransitionLayerDrawable(layers, false)
                transitionDrawable.setDuration(200)
                val imageView: ImageView = target.view
                imageView.setImageDrawable(transitionDrawable)
                transitionDrawable.startTransition(1)
                return true
            }
            return false
        }

        /**
         * Logs only; false keeps Glide's normal failure handling for the target.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            debugDefault(LOG_TAG, "onLoadFailed->model=$model, cause=" + e?.causes + ", message=" + e?.message)
            return false
        }

    }

    /**
     * Added by the resource-id form of load when fadeIn is set; it applies the same fade rules,
     * but the image here comes from a drawable resource id.
     */
    private class ImageLoadFadeListener(private val placeholderRes: Int) : RequestListener<Drawable> {
        override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            info(LOG_TAG, "onResourceReady->model=$model, dataResource=" + dataSource?.name)
            if (target is ImageViewTarget<*> && placeholderRes != 0 && dataSource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {
                val placeholder: Drawable? = ContextCompat.getDrawable(RuntimeInfo.getAppContext(), placeholderRes)
                val layers: Array<Drawable?> = arrayOfNulls(2)
                layers[0] = placeholder
                layers[1] = drawable
                val transitionDrawable = TransitionLayerDrawable(layers, false)
                transitionDrawable.setDuration(200)
                val imageView: ImageView = target.view
                imageView.setImageDrawable(transitionDrawable)
                transitionDrawable.startTransition(1)
                return true
            }
            return false
        }

        /**
         * Logs only; false keeps Glide's normal failure handling for the target.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            debugDefault(LOG_TAG, "onLoadFailed->model=$model, cause=" + e?.causes + ", message=" + e?.message)
            return false
        }

    }

    /**
     * Starts a load with no view attached and returns the FutureTarget from submit(). Returns null
     * if the host activity is dead or the rewritten URL is empty.
     */
    override fun download(context: Context, rawResource: String, width: Int, height: Int, animation: Boolean, centerCrop: Boolean, skipMemoryCache: Boolean, noDiskCache: Boolean, mTransformation: BitmapTransformation?, decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {

            // Resolves the context to its Activity when there is one. A finishing or destroyed
            // activity stops the call before any Glide work is done.
            val activity: Activity? = ActivityUtil.getActivity(context = context)
            if (activity != null) {
                if (!ActivityStateChecker.isAlive(activity)) {
                    debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$rawResource")
                    return null
                }
            } else {
                // No activity found, for example with an application context: the call only logs
                // and carries on with the plain context.
                debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$rawResource")
            }
            // The OSS style is applied before the emptiness test, so it is the rewritten URL that
            // decides whether a request is made.
            val url = OssImageCompressureUtil.compressUrl(rawResource, ossStyle)

            if (TextUtils.isEmpty(url)) {
                return null
            }
            val requestManager: RequestManager?
            requestManager = if (activity != null) {
                Glide.with(activity)
            } else {
                Glide.with(context)
            }
            // Options are changed in place and the returned builders are ignored. That relies on
            // RequestOptions returning itself while unlocked, which is why CheckResult is
            // suppressed for the class.
            val options: BaseRequestOptions<RequestOptions> = RequestOptions()
            // The size override needs both values to be positive. The short overloads pass -1 and
            // -1, so no override is set and submit() loads at the original size.
            if (width > 0 && height > 0) {
                options.override(width, height)
            }

            if (!animation) {
                options.dontAnimate()
            }

            if (centerCrop) {
                options.centerCrop()
            }

            // Here only the memory cache is affected; the disk strategy below is chosen separately
            // by noDiskCache.
            if (skipMemoryCache) {
                options.skipMemoryCache(true)
            }

            // noDiskCache true turns disk caching off (NONE). False keeps only the retrieved
            // source data on disk (DATA).
            if (noDiskCache) {
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                options.diskCacheStrategy(DiskCacheStrategy.DATA)
            }
            // This is applied after centerCrop, so when both are given this transformation takes
            // the place of the crop.
            if (mTransformation != null) {
                options.transform(mTransformation)
            }
            if (decodeFormat != null) {
                options.format(decodeFormat)
            }
            // asDrawable lets Glide return animated GIF or WebP drawables as well as still
            // bitmaps.
            val drawableTypeRequest = requestManager
                    .asDrawable().apply(options).load(url)
            if (mRequestListener != null) {
                drawableTypeRequest.listener(mRequestListener)
            }
            // The returned FutureTarget can be waited on off the main thread, or passed to Glide's
            // clear to cancel the load.
            return drawableTypeRequest.submit()
    }

    /**
     * Follows the same steps as download, but uses asBitmap, so the listener and the result
     * receive a Bitmap; an animated source gives its first frame.
     */
    override fun downloadBitmap(context: Context, rawResource: String, width: Int, height: Int, animation: Boolean, centerCrop: Boolean, skipMemoryCache: Boolean, noDiskCache: Boolean, mTransformation: BitmapTransformation?, decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Bitmap>?, ossStyle: Int): Target<Bitmap>? {

            val activity: Activity? = ActivityUtil.getActivity(context = context)
            if (activity != null) {
                if (!ActivityStateChecker.isAlive(activity)) {
                    debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$rawResource")
                    return null
                }
            } else {
                debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$rawResource")
            }
            // An empty rewritten URL returns null before any RequestManager is made.
            val url = OssImageCompressureUtil.compressUrl(rawResource, ossStyle)

            if (TextUtils.isEmpty(url)) {
                return null
            }
            val requestManager: RequestManager?
            requestManager = if (activity != null) {
                Glide.with(activity)
            } else {
                Glide.with(context)
            }
            val options: BaseRequestOptions<RequestOptions> = RequestOptions()


            if (width > 0 && height > 0) {
                options.override(width, height)
            }


            if (!animation) {
                options.dontAnimate()
            }

            if (centerCrop) {
                options.centerCrop()
            }

            if (skipMemoryCache) {
                options.skipMemoryCache(true)
            }

            // noDiskCache true means nothing is written to disk; false keeps only the fetched
            // source data on disk (DATA).
            if (noDiskCache) {
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                options.diskCacheStrategy(DiskCacheStrategy.DATA)
            }
            if (mTransformation != null) {
                options.transform(mTransformation)
            }
            if (decodeFormat != null) {
                options.format(decodeFormat)
            }
            // asBitmap fixes the result type to Bitmap, whatever format the URL serves.
            val drawableTypeRequest = requestManager
                    .asBitmap().apply(options).load(url)
            if (mRequestListener != null) {
                drawableTypeRequest.listener(mRequestListener)
            }
            return drawableTypeRequest.submit()

    }

    /**
     * The main ImageView loader for URLs. It validates the view's context, rewrites the URL,
     * builds options from the flags and loads into the view. The returned target is null when
     * nothing was requested.
     */
    override fun load(context: Context, rawResource: String?, imageView: ImageView, @DrawableRes holderRes: Int, animation: Boolean,
                      centerCrop: Boolean, useDiskCache: Boolean, mTransformation: BitmapTransformation?,
                      decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Drawable>?, showOriginalWHSize: Boolean, fadeIn: Boolean, ossStyle: Int): Target<Drawable>? {
        // Returns null without touching the view when it has no context.
        if (imageView.getContext() == null) {
            debugDefault(LOG_TAG, "ImageView context is null, rawResource=" + rawResource)
            return null
        }
        val activity: Activity? = ActivityUtil.getActivity(context = imageView.getContext())
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                debugDefault(LOG_TAG, "ImageView context is activity, isFinishing or isDestroyed, rawResource=" + rawResource)
                return null
            }
        } else {
            debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=" + rawResource)
        }
        val url = OssImageCompressureUtil.compressUrl(rawResource, ossStyle)
        // When the URL is empty, the placeholder is put straight on the view if one was given;
        // otherwise an error is logged. No request is made either way.
        if (TextUtils.isEmpty(url)) {
            if (holderRes != 0) {
                imageView.setImageResource(holderRes)
            }else{
                MLog.error(LOG_TAG,"load processedUrl isEmpty")
            }
            return null
        }
        val requestManager: RequestManager
        // The request is bound to the activity behind the view when one exists, otherwise to the
        // view's own context.
        requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.getContext())
        }
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()


        // A zero id means no placeholder. The same zero later also disables the fade listener.
        if (holderRes != 0) {
            options.placeholder(holderRes)
        }
        if (!animation) {
            options.dontAnimate()
        }
        if (centerCrop) {
            options.centerCrop()
        }
        // Turning off disk caching also skips the memory cache, so the image is fetched anew on
        // every load. With useDiskCache true, only DATA goes to disk and the memory cache stays in
        // use.
        if (useDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // This global switch is checked after the per-call choice, so it forces NONE even when
        // useDiskCache is true. Moving it earlier would let the per-call choice win.
        if (GlideConfiguration.GlideSwitches.isDiskCacheDisabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (mTransformation != null) {
            options.transform(mTransformation)
        }
        if (decodeFormat != null) {
            options.format(decodeFormat)
        }
        // SIZE_ORIGINAL stops Glide from downsampling to the view's size, so the image decodes at
        // its source dimensions.
        if (showOriginalWHSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        val mRequest: RequestBuilder<Drawable> = requestManager
                .asDrawable().apply(options).load(url)
        // listener() replaces any listeners already on the builder, so it has to run before
        // addListener(); otherwise it would drop the fade listener.
        if (mRequestListener != null) {
            mRequest.listener(mRequestListener)
        }
        if (fadeIn) {
            mRequest.addListener(PlaceholderFadeListener(holderRes))
        }
        // into() cancels any earlier Glide request on the same view before starting this one, and
        // returns the view target.
        return mRequest.into(imageView)
    }

    override fun loadGif(rawResource: String?, imageView: ImageView, ossStyle: Int): Target<Drawable>? {
        // No placeholder is passed, so the fade listener's test always fails and results go
        // through Glide's normal path with animation left on.
        return load(imageView.getContext(), rawResource, imageView, 0, true, false, true, null, null, null, false, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, ossStyle: Int): Target<Drawable>? {
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4: a 1000×1000 image takes about 2
        // MB instead of 4 MB, at the cost of alpha. Animation is off, and no placeholder means no
        // fade.
        return load(imageView.getContext(), rawResource, imageView, 0, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }

    /**
     * A WebP-oriented loader for views. Unlike load, it has no animation, centerCrop or cache
     * flags: the disk strategy is always DATA unless the global switch disables it, and Glide's
     * default animation is kept.
     */
    override fun loadWebp(context: Context, rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, mTransformation: BitmapTransformation?,
                          decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Drawable>?, showOriginalWHSize: Boolean, fadeIn: Boolean, ossStyle: Int): Target<Drawable>? {
        if (imageView.getContext() == null) {
            debugDefault(LOG_TAG, "ImageView context is null, rawResource=$rawResource")
            return null
        }
        val activity: Activity? = ActivityUtil.getActivity(context = imageView.getContext())
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$rawResource")
                return null
            }
        } else {
            debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$rawResource")
        }
        // An empty rewritten URL shows the placeholder if one was given, otherwise logs an error,
        // and returns null.
        val url = OssImageCompressureUtil.compressUrl(rawResource, ossStyle)

        if (TextUtils.isEmpty(url)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            }else{
                MLog.error(LOG_TAG,"loadWebp processedUrl isEmpty")
            }
            return null
        }
        val requestManager: RequestManager
        requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.getContext())
        }
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()

        // Set first so that the global switch on the next lines can override it with NONE.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        if (GlideConfiguration.GlideSwitches.isDiskCacheDisabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (placeholderRes != 0) {
            options.placeholder(placeholderRes)
        }

        if (mTransformation != null) {
            options.transform(mTransformation)
        }
        if (decodeFormat != null) {
            options.format(decodeFormat)
        }
        // SIZE_ORIGINAL decodes at source size instead of the view's size.
        if (showOriginalWHSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        val mRequest: RequestBuilder<Drawable> = requestManager
                .asDrawable().apply(options).load(url)
        // The caller's listener is set before the fade listener is added, because listener() would
        // drop listeners added earlier.
        if (mRequestListener != null) {
            mRequest.listener(mRequestListener)
        }
        if (fadeIn) {
            mRequest.addListener(WebpFadeListener(placeholderRes))
        }
        return mRequest.into(imageView)
    }

    /**
     * Warms Glide's caches with no view attached, at LOW priority. The target is recorded in
     * preloadTargets so it can be evicted or cancelled later. Returns null on a dead activity or
     * an empty URL.
     */
    override fun preload(context: Context, rawResource: String, width: Int, height: Int, animation: Boolean, centerCrop: Boolean, skipCache: Boolean, useDataCache: Boolean, mTransformation: BitmapTransformation?, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
            val activity: Activity? = ActivityUtil.getActivity(context = context)
            if (activity != null) {
                if (!ActivityStateChecker.isAlive(activity)) {
                    debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$rawResource")
                    return null
                }
            } else {
                debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$rawResource")
            }
            val url = OssImageCompressureUtil.compressUrl(rawResource, ossStyle)

            if (TextUtils.isEmpty(url)) {
                return null
            }
            val requestManager: RequestManager?
            requestManager = if (activity != null) {
                Glide.with(activity)
            } else {
                Glide.with(context)
            }
            val options: BaseRequestOptions<RequestOptions> = RequestOptions()
            // LOW priority lets loads for visible views run ahead of preloads.
            options.priority(Priority.LOW)
            // The override needs both values positive; the short overloads pass -1 and -1 and skip
            // it.
            if (width > 0 && height > 0) {
                options.override(width, height)
            }


            if (!animation) {
                options.dontAnimate()
            }

            if (centerCrop) {
                options.centerCrop()
            }

            // skipCache turns off both the memory and the disk cache. Otherwise only source data
            // goes to disk.
            if (skipCache) {
                options.skipMemoryCache(true)
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                options.diskCacheStrategy(DiskCacheStrategy.DATA)
            }
            // This runs after skipCache and wins on the disk side. Example: skipCache=true with
            // useDataCache=true still skips the memory cache but stores DATA on disk.
            if (useDataCache) {
                options.diskCacheStrategy(DiskCacheStrategy.DATA)
            }
            if (mTransformation != null) {
                options.transform(mTransformation)
            }
            if (decodeFormat != null) {
                options.format(decodeFormat)
            }
            val drawableTypeRequest = requestManager
                    .asDrawable().apply(options).load(url)
            if (listener != null) {
                drawableTypeRequest.listener(listener)
            }

            // Preload targets are made with DEFAULT_PRELOAD_SIZE for both width and height.
            val target = drawableTypeRequest.into(SafetyPreloadFactory.createTarget(requestManager, DEFAULT_PRELOAD_SIZE, DEFAULT_PRELOAD_SIZE))
            // keep at most MAX_TARGETS_COUNT preload targets, clearing the oldest one
            synchronized(preloadTargets) {
                // The list is trimmed before the add, so it never holds more than
                // MAX_TARGETS_COUNT. Example: with 30 stored, the 31st preload removes the oldest
                // entry, cancels it if it is still reachable, and then appends itself.
                if (preloadTargets.size >= MAX_TARGETS_COUNT) {
                    val oldTarget: WeakReference<Target<Drawable>> = preloadTargets.removeFirst()
                    if (oldTarget != null) {
                        val outDated: Target<Drawable>? = oldTarget.get()
                        if (outDated != null) {
                            requestManager.clear(outDated)
                        }
                    }
                }
                preloadTargets.addLast(WeakReference<Target<Drawable>>(target))
            }
            // The caller gets the same target that was recorded, so it can cancel the preload
            // itself as well.
            return target
    }

    /**
     * Like download, but it accepts any model. Strings go through compressUrl, ImageResource goes
     * through compressResource, and any other model is handed to Glide unchanged. There is no size
     * override, so submit() loads at the original size.
     */
    override fun universalDownload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, ossStyle: Int): Target<Drawable>? {
            val activity: Activity? = ActivityUtil.getActivity(context = context)
            if (activity != null) {
                if (!ActivityStateChecker.isAlive(activity)) {
                    debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                    return null
                }
            } else {
                debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$resource")
            }
            // Only these two types are rewritten with ossStyle; every other model is used exactly
            // as given.
            val resNew: Any = if (resource is String) {
                OssImageCompressureUtil.compressUrl(resource, ossStyle)
            } else if (resource is ImageResource) {
                OssImageCompressureUtil.compressResource(ossStyle, resource)
            } else {
                resource
            }


            // Only a String result is tested for emptiness; a rewritten ImageResource or any other
            // model always goes on to Glide.
            if (resNew is String && TextUtils.isEmpty(resNew as String?)) {
                return null
            }
            val requestManager: RequestManager?
            requestManager = if (activity != null) {
                Glide.with(activity)
            } else {
                Glide.with(context)
            }
            val options: BaseRequestOptions<RequestOptions> = RequestOptions()
            // A null priority leaves Glide's default, unlike universalPreload, which falls back to
            // LOW.
            if (priority != null) {
                options.priority(priority)
            }
            // These are fixed for every call: source data cached on disk and RGB_565 decoding.
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
            options.format(DecodeFormat.PREFER_RGB_565)
            val drawableTypeRequest = requestManager
                    .asDrawable().apply(options).load(resNew)
            if (listener != null) {
                drawableTypeRequest.listener(listener)
            }

        return drawableTypeRequest.submit()

    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, listener: RequestListener<Drawable>?, showOriginalWHSize: Boolean, crossFade: Boolean, imageCacheStrategy: DiskCacheConfig?, reversedTransition: Boolean, ossStyle: Int): Target<Drawable>? {
        // Forwards with noTransform=false, so Glide keeps its normal transformations.
        return universalLoadUrl(resource, imageView, holderRes, listener, showOriginalWHSize, crossFade, imageCacheStrategy, reversedTransition, ossStyle, false)
    }

    /**
     * Preloads any model the same way universalDownload converts it, into a preload target
     * recorded in the shared preloadTargets list.
     */
    override fun universalPreload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, ossStyle: Int): Target<Drawable>? {
        // Nothing is preloaded while disk caching is globally disabled; the call returns null
        // before any other check.
        if (GlideConfiguration.GlideSwitches.isDiskCacheDisabled) {
            return null;
        }
        val activity: Activity? = ActivityUtil.getActivity(context = context)
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=$resource")
        }
        // Calls off the main thread are only logged, with a stack trace to find the caller; the
        // preload still goes ahead.
        if (!YYTaskExecutor.isMainThread()) {
            warnf(LOG_TAG, "Something wrong in Asynchronous thread %s", Log.getStackTraceString(RuntimeException()))
        }
        val resNew: Any = if (resource is String) {
            OssImageCompressureUtil.compressUrl(resource, ossStyle)
        } else if (resource is ImageResource) {
            OssImageCompressureUtil.compressResource(ossStyle, resource)
        } else {
            resource
        }


        if (resNew is String && TextUtils.isEmpty(resNew as String?)) {
            return null
        }
        val requestManager: RequestManager?
        requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()
        // A null priority falls back to LOW, so preloads stay behind visible loads by default.
        if (priority != null) {
            options.priority(priority)
        } else {
            options.priority(Priority.LOW)
        }
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.format(DecodeFormat.PREFER_RGB_565)
        val drawableTypeRequest = requestManager
                .asDrawable().apply(options).load(resNew)
        if (listener != null) {
            drawableTypeRequest.listener(listener)
        }
        val target = drawableTypeRequest.into(SafetyPreloadFactory.createTarget(requestManager, DEFAULT_PRELOAD_SIZE, DEFAULT_PRELOAD_SIZE));
        // The list and the cap are shared with preload, so 30 is the combined limit for both kinds
        // of preload.
        synchronized(preloadTargets) {
            if (preloadTargets.size >= MAX_TARGETS_COUNT) {
                // The oldest entry is removed even when its target has already been collected;
                // only a target that is still reachable is cleared.
                val old: Target<Drawable>? = preloadTargets.removeAt(0).get()
                if (old != null) {
                    requestManager.clear(old)
                }
            }
            preloadTargets.addLast(WeakReference(target))
        }
        return target
    }

    override fun loadGif(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossStyle: Int): Target<Drawable>? {
        // Animation and fadeIn are on. A GIF result fails the fade test and animates through
        // Glide; a still result with a placeholder fades in.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, true, false, true, null, null, null, false, true, ossStyle)
    }

    /**
     * The most general view loader. It takes any model and an optional DiskCacheConfig, picks the
     * fade direction, and can turn transformations off. The other universalLoadUrl overloads all
     * end up here.
     */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes holderRes: Int, listener: RequestListener<Drawable>?, showOriginalWHSize: Boolean, crossFade: Boolean, imageCacheStrategy: DiskCacheConfig?, reverseTransition: Boolean, ossStyle: Int, noTransform: Boolean): Target<Drawable>? {
        if (imageView.getContext() == null) {
            debugDefault(LOG_TAG, "ImageView context is null, rawResource=$resource")
            return null
        }
        val activity: Activity? = ActivityUtil.getActivity(context = imageView.getContext())
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                debugDefault(LOG_TAG, "ImageView context is activity, and it's finishing or destroyed, rawResource=" + resource)
                return null
            }
        } else {
            debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=" + resource)
        }
        // Strings are rewritten with compressUrl and ImageResource with compressResource; any
        // other model goes to Glide unchanged.
        val res: Any = when {
            resource is String -> OssImageCompressureUtil.compressUrl(resource, ossStyle)
            resource is ImageResource -> OssImageCompressureUtil.compressResource(ossStyle, resource)
            else -> resource
        }


        // An empty string shows the placeholder if there is one and returns null. Unlike load,
        // nothing is logged when there is no placeholder.
        if (res is String && TextUtils.isEmpty(res as String?)) {
            if (holderRes != 0) {
                imageView.setImageResource(holderRes)
            }
            return null
        }
        val requestManager: RequestManager?
        requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.getContext())
        }
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()
        if (holderRes != 0) {
            options.placeholder(holderRes)
        }
        // With a DiskCacheConfig, its disk strategy is used, and skipMemoryCache receives its
        // enabled value as is, so enabled == true turns the memory cache off for this request.
        // Without a config, DATA is used and the memory cache stays on.
        if (imageCacheStrategy != null) {
            options.diskCacheStrategy(imageCacheStrategy.diskCacheStrategy)
            options.skipMemoryCache(imageCacheStrategy.enabled)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        // The global switch runs after the per-call strategy, so it overrides even a
        // DiskCacheConfig.
        if (GlideConfiguration.GlideSwitches.isDiskCacheDisabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // Always RGB_565; this path has no decode-format parameter.
        options.format(DecodeFormat.PREFER_RGB_565)
        if (showOriginalWHSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        // dontTransform also stops into(ImageView) from adding a transformation based on the
        // view's scale type, so the image is drawn untransformed.
        if (noTransform) {
            options.dontTransform()
        }
        val mRequest: RequestBuilder<Drawable> = requestManager
                .asDrawable().apply(options).load(res)
        // The caller's listener goes in through listener() before the added listener below,
        // because listener() replaces earlier ones.
        if (listener != null) {
            mRequest.listener(listener)
        }
        // Cross-fade uses the same test as the fade listeners. reverseTransition chooses
        // resetTransition(1) instead of startTransition(1) on the same placeholder-then-image
        // layers.
        if (crossFade) {
            mRequest.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    logMessage("onResourceReady->model=$model, dataResource=" + dataSource?.name + " " + imageView)
                    if (target is ImageViewTarget<*> && holderRes != 0 && dataSource != DataSource.MEMORY_CACHE && drawable !is WebpDrawable && drawable !is GifDrawable) {

                        val placeholder: Drawable? = ContextCompat.getDrawable(RuntimeInfo.getAppContext(), holderRes)

                        val layers: Array<Drawable?> = arrayOfNulls(2)
                        layers[0] = placeholder
                        layers[1] = drawable
                        val transitionDrawable = TransitionLayerDrawable(layers, false)
                        transitionDrawable.setDuration(200)
                        // The view is read from the target here; the view passed in as a parameter
                        // is not used.
                        val imageView: ImageView? = target.getView()
                        if (imageView != null) {
                            imageView.setImageDrawable(transitionDrawable)
                        }
                        if (!reverseTransition) {
                            transitionDrawable.startTransition(1)
                        } else {
                            transitionDrawable.resetTransition(1)
                        }
                        // true stops Glide from setting the resource on the target, which would
                        // otherwise replace the transition drawable.
                        return true
                    }
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    debugDefault(LOG_TAG, "onLoadFailed->model=$model, cause=" + e?.causes + ", message=" + e?.message)
                    return false
                }
            })
        } else {
            // 关闭所有的动画,当不需要淡入淡出效果的时候
            mRequest.dontAnimate()
            // This listener only logs. Returning false leaves display, already without animation
            // because of dontAnimate above, to Glide.
            mRequest.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    logMessage("onResourceReady->model=$model, dataResource=" + dataSource?.name + " " + imageView + " ")
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    debugDefault(LOG_TAG, "onLoadFailed->model=$model, cause=" + e?.causes + ", message=" + e?.message)
                    return false
                }
            })

        }
        // The log line includes the view's current tag next to the model and the view, so
        // consecutive loads into one view can be matched up.
        logMessage("Load Image " + res + " -> " + imageView + "  PreRequest: " + imageView.getTag())
        // into() replaces any request already running on this view.
        return mRequest.into(imageView)
    }

    override fun loadGif(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Same as the other loadGif forms, but the caller's listener is passed through to load.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, true, false, true, null, null, mRequestListener, false, true, ossStyle)
    }

    override fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderRes: Int, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // A drawable resource id is passed, so the call goes to the resource-id load. That method
        // skips the OSS rewrite and treats a zero id the way load treats an empty URL.
        return load(imageView.getContext(), imageRes, imageView, placeholderRes, true, false, true, null, null, mRequestListener, false, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossStyle: Int): Target<Drawable>? {
        // Still-image defaults: no animation, RGB_565, and fadeIn on, which only takes effect when
        // placeholderRes is non-zero.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }

    override fun loadGif(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDiskCache: Boolean, ossStyle: Int): Target<Drawable>? {
        // Passing useDiskCache=false also skips the memory cache, because of how load handles that
        // flag.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, true, false, useDiskCache, null, null, null, false, true, ossStyle)
    }

    override fun loadGif(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDiskCache: Boolean, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, true, false, useDiskCache, null, null, mRequestListener, false, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, fadeIn: Boolean, ossStyle: Int): Target<Drawable>? {
        // Same as the loadUrl form with a placeholder, except the caller decides whether the fade
        // listener is added.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, fadeIn, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossStyle: Int, showOriginalWHSize: Boolean): Target<Drawable>? {
        // showOriginalWHSize true makes load decode at source size instead of the view's size.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, showOriginalWHSize, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // The caller's listener is set before load adds the fade listener, so both are kept.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, false, true, null, DecodeFormat.PREFER_RGB_565, mRequestListener, false, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, useDiskCache: Boolean, ossStyle: Int): Target<Drawable>? {
        // Adds control of centerCrop and disk caching; useDiskCache=false also skips the memory
        // cache.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, centerCrop, useDiskCache, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, useDiskCache: Boolean, mTransformation: BitmapTransformation?, ossStyle: Int): Target<Drawable>? {
        // A given transformation is applied after centerCrop inside load, so it replaces the crop
        // when both are set.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, centerCrop, useDiskCache, mTransformation, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }

    override fun universalDownload(context: Context, resource: Any, ossStyle: Int): Target<Drawable>? {
        // Uses NORMAL priority and no listener.
        return universalDownload(context, resource, null, Priority.NORMAL, ossStyle)
    }

    override fun loadUrl(rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean, useDiskCache: Boolean, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Same as the centerCrop and useDiskCache form, plus a caller listener.
        return load(imageView.getContext(), rawResource, imageView, placeholderRes, false, centerCrop, useDiskCache, null, DecodeFormat.PREFER_RGB_565, mRequestListener, false, true, ossStyle)
    }

    override fun download(context: Context, rawResource: String, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // -1, -1 skips the size override. Animation, crop, memory skipping and noDiskCache are
        // all false, so disk caching is DATA.
        return download(context, rawResource, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun downloadBitmap(context: Context, rawResource: String, mRequestListener: RequestListener<Bitmap>?, ossStyle: Int): Target<Bitmap>? {
        // -1 and -1 skip the size override, so the bitmap is decoded at original size, with
        // RGB_565, no crop and DATA disk caching.
        return downloadBitmap(context, rawResource, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun download(context: Context, rawResource: String, width: Int, height: Int, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Positive sizes are applied as an override, and centerCrop is on, so the result is
        // cropped to exactly width×height.
        return download(context, rawResource, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun downloadBitmap(context: Context, rawResource: String, width: Int, height: Int, mRequestListener: RequestListener<Bitmap>?, ossStyle: Int): Target<Bitmap>? {
        // Like the sized download, but the result is a centre-cropped Bitmap of width×height.
        return downloadBitmap(context, rawResource, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun loadWebp(rawResource: String?, imageView: ImageView, ossStyle: Int): Target<Drawable>? {
        // Uses the view's own context as the context argument.
        return loadWebp(imageView.getContext(), rawResource, imageView, ossStyle)
    }

    override fun loadWebp(context: Context, rawResource: String?, imageView: ImageView, ossStyle: Int): Target<Drawable>? {
        // Placeholder 0 means the fade listener's test never passes, so Glide always displays the
        // image itself.
        return loadWebp(context, rawResource, imageView, 0, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }

    override fun loadWebp(rawResource: String?, imageView: ImageView, placeholderRes: Int, ossStyle: Int): Target<Drawable>? {
        // Uses the view's context; the placeholder is passed on.
        return loadWebp(imageView.getContext(), rawResource, imageView, placeholderRes, ossStyle)
    }

    override fun loadWebp(context: Context, rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossStyle: Int): Target<Drawable>? {
        // With a non-zero placeholderRes, a still result not served from the memory cache fades in
        // through WebpFadeListener.
        return loadWebp(context, rawResource, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossStyle)
    }


    /**
     * Loads a drawable resource id into the view. Apart from the id check and the missing OSS
     * rewrite, it follows the same option rules as the string form of load.
     */
    override fun load(context: Context, @DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes holderRes: Int,
                      animation: Boolean, centerCrop: Boolean, useDiskCache: Boolean, mTransformation: BitmapTransformation?,
                      decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Drawable>?, showOriginalWHSize: Boolean, fadeIn: Boolean, ossStyle: Int): Target<Drawable>? {
        if (imageView.getContext() == null) {
            debugDefault(LOG_TAG, "ImageView context is null, rawResource=" + imageRes)
            return null
        }
        val activity: Activity? = ActivityUtil.getActivity(context = imageView.getContext())
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                debugDefault(LOG_TAG, "ImageView context is activity, isFinishing or isDestroyed, rawResource=" + imageRes)
                return null
            }
        } else {
            debugDefault(LOG_TAG, "ImageView context is activity, null, rawResource=" + imageRes)
        }
        // A zero id is handled like an empty URL: the placeholder is shown if there is one,
        // otherwise an error is logged, and null is returned.
        if (imageRes == 0) {
            if (holderRes != 0) {
                imageView.setImageResource(holderRes)
            }else{
                MLog.error(LOG_TAG,"load imageRes == 0")
            }
            return null
        }
        val requestManager: RequestManager
        requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.getContext())
        }
        val options: BaseRequestOptions<RequestOptions> = RequestOptions()


        if (holderRes != 0) {
            options.placeholder(holderRes)
        }
        if (!animation) {
            options.dontAnimate()
        }
        if (centerCrop) {
            options.centerCrop()
        }
        // Disk caching off also means the memory cache is skipped, as in the string form.
        if (useDiskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // The global switch again wins over useDiskCache.
        if (GlideConfiguration.GlideSwitches.isDiskCacheDisabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (mTransformation != null) {
            options.transform(mTransformation)
        }
        if (decodeFormat != null) {
            options.format(decodeFormat)
        }
        if (showOriginalWHSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        // The id itself is the Glide model here.
        val mRequest: RequestBuilder<Drawable> = requestManager
                .asDrawable().apply(options).load(imageRes)
        if (mRequestListener != null) {
            mRequest.listener(mRequestListener)
        }
        if (fadeIn) {
            mRequest.addListener(ImageLoadFadeListener(holderRes))
        }
        return mRequest.into(imageView)
    }

    override fun loadWebp(context: Context, rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Adds a caller listener to the default WebP settings.
        return loadWebp(context, rawResource, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, mRequestListener, false, true, ossStyle)
    }

    override fun loadWebp(context: Context, rawResource: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, decodeFormat: DecodeFormat?, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Lets the caller choose the decode format, including null, which leaves Glide's default.
        return loadWebp(context, rawResource, imageView, placeholderRes, null, decodeFormat, mRequestListener, false, true, ossStyle)
    }

    override fun preload(context: Context, rawResource: String, useDataCache: Boolean, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // -1 and -1 give no override. skipCache=false means DATA disk caching, and useDataCache
        // cannot change that.
        return preload(context, rawResource, -1, -1, false, false, false, useDataCache, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun universalPreload(context: Context, resource: Any, ossStyle: Int): Target<Drawable>? {
        // LOW priority with no listener.
        return universalPreload(context, resource, null, Priority.LOW, ossStyle)
    }

    override fun preload(context: Context, rawResource: String, width: Int, height: Int, useDataCache: Boolean, mRequestListener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // With both sizes positive, the image is preloaded centre-cropped at width×height, so it
        // matches a later load only if that load uses the same size and crop.
        return preload(context, rawResource, width, height, false, true, false, useDataCache, null, DecodeFormat.PREFER_RGB_565, mRequestListener, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, ossStyle: Int): Target<Drawable>? {
        // Defaults: no listener, view-sized decoding, cross-fade on, DATA disk caching, forward
        // transition.
        return universalLoadUrl(resource, imageView, holderRes, null, false, true, null, false, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, imageCacheStrategy: DiskCacheConfig, ossStyle: Int): Target<Drawable>? {
        // The given DiskCacheConfig sets both the disk strategy and whether the memory cache is
        // skipped.
        return universalLoadUrl(resource, imageView, holderRes, null, false, true, imageCacheStrategy, false, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, listener: RequestListener<Drawable>?, ossStyle: Int): Target<Drawable>? {
        // Cross-fade stays on alongside the caller's listener.
        return universalLoadUrl(resource, imageView, holderRes, listener, false, true, null, false, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, showOriginalWHSize: Boolean, crossFade: Boolean, ossStyle: Int): Target<Drawable>? {
        // crossFade=false switches to dontAnimate plus a listener that only logs.
        return universalLoadUrl(resource, imageView, holderRes, null, showOriginalWHSize, crossFade, null, false, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, showOriginalWHSize: Boolean, crossFade: Boolean, reversedTransition: Boolean, ossStyle: Int): Target<Drawable>? {
        // reversedTransition picks resetTransition instead of startTransition when the cross-fade
        // runs.
        return universalLoadUrl(resource, imageView, holderRes, null, showOriginalWHSize, crossFade, null, reversedTransition, ossStyle)
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, holderRes: Int, showOriginalWHSize: Boolean, crossFade: Boolean, imageCacheStrategy: DiskCacheConfig, reversedTransition: Boolean, ossStyle: Int): Target<Drawable>? {
        // Every option of the full form is exposed here except the listener and noTransform.
        return universalLoadUrl(resource, imageView, holderRes, null, showOriginalWHSize, crossFade, imageCacheStrategy, reversedTransition, ossStyle)
    }

    companion object {

        private const val LOG_TAG = "ImageService-Glide"

        /**
         * This is the combined cap on targets kept by preload and universalPreload.
         */
        private const val MAX_TARGETS_COUNT = 30

        /**
         * Int.MIN_VALUE is the same value as Glide's Target.SIZE_ORIGINAL, so preload targets get
         * source-size images.
         */
        private const val DEFAULT_PRELOAD_SIZE = Int.MIN_VALUE
    }
}
