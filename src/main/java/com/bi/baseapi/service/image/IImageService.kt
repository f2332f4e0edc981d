package com.bi.baseapi.service.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import app.imageload.DiskCacheConfig
import app.imageload.ImageRequestManager

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target


import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface IImageService {
    /**
     * 通用下载
     *
     * @param context
     * @param data
     * @param listener
     * @return
     */
    fun universalDownload(
        context: Context,
        data: Any,
        listener: RequestListener<Drawable>?,
        priority: Priority?,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用下载
     *
     * @param context
     * @param data
     * @return
     */
    fun universalDownload(context: Context, data: Any, option: Int): Target<Drawable>?

    /**
     * 通用预加载
     *
     * @param context
     * @param data
     * @param listener
     * @return
     */
    fun universalPreload(
        context: Context,
        data: Any,
        listener: RequestListener<Drawable>?,
        priority: Priority?,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用预加载
     *
     * @param context
     * @param data
     * @return
     */
    fun universalPreload(context: Context, data: Any, option: Int): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param listener
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param config
     * @param option
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        config: DiskCacheConfig,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param isCenter
     * @param noMemoryCache
     * @param option
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     * @param data
     * @param view
     * @param defRes
     * @param isCenter
     * @param noMemoryCache
     * @param config
     * @param animated,是否是动图
     * @param option
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        config: DiskCacheConfig,
        animated: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param isCenter
     * @param noMemoryCache
     * @param animated,是否是动图
     * @param option
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        animated: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param listener
     * @param isCenter
     * @param noMemoryCache
     * @param config
     * @param animated,是否是动图
     * @param option
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        listener: RequestListener<Drawable>?,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        config: DiskCacheConfig?,
        animated: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 通用加载
     *
     * @param data
     * @param view
     * @param defRes
     * @param listener
     * @param isCenter
     * @param noMemoryCache
     * @param config
     * @param animated,是否是动图
     * @param option
     * @param isPreload
     * @return
     */
    fun universalLoadUrl(
        data: Any,
        view: ImageView,
        @DrawableRes defRes: Int,
        listener: RequestListener<Drawable>?,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        config: DiskCacheConfig?,
        animated: Boolean,
        option: Int,
        isPreload: Boolean
    ): Target<Drawable>?

    /**
     * 获取图片请求管理器
     *
     * @param context
     */
    fun with(context: Context): ImageRequestManager

    /**
     * 加载图片(网络资源)
     *
     * @param context
     * @param imageUrl  下载图片地址url
     * @param width  大小
     * @param height 大小
     * @return
     */
    @Deprecated("")
    fun download(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    @Deprecated("")
    fun download(
        context: Context,
        imageUrl: String,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    @Deprecated("")
    fun download(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        isCenter: Boolean,
        isCenterInside: Boolean,
        noMemoryCache: Boolean,
        noDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    @Deprecated("")
    fun downloadBitmap(
        context: Context,
        url: String,
        listener: RequestListener<Bitmap>?,
        option: Int
    ): Target<Bitmap>?

    @Deprecated("")
    fun downloadBitmap(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        listener: RequestListener<Bitmap>?,
        option: Int
    ): Target<Bitmap>?

    @Deprecated("")
    fun downloadBitmap(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        isCenter: Boolean,
        isCenterInside: Boolean,
        noMemoryCache: Boolean,
        noDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Bitmap>?,
        option: Int
    ): Target<Bitmap>?

    /**
     * 加载图片(本地资源)
     *
     * @param context
     * @param resId 本地资源
     * @param view
     * @param placeHolderResId 图片占位资源
     * @param isCenter   居中裁剪
     * @param noMemoryCache    不使用内存缓存
     * @param transformation 图片变换:圆角等
     * @param decodeFormat   解码格式
     * @param listener  回调
     * @param isAnimated 是否是动画
     * @param isPreload 是否缓存至磁盘
     * @return
     */
    @Deprecated("")
    fun load(
        context: Context,
        @DrawableRes resId: Int,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        isCenter: Boolean,
        isCenterInside: Boolean,
        noMemoryCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        isAnimated: Boolean,
        isPreload: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 加载图片(本地资源或网络资源)，适用于图片view取不到准确宽高的时候。
     *
     * @param context
     * @param url        图片地址
     * @param view
     * @param placeHolderResId 图片占位资源
     * @param isCenter
     * @param noMemoryCache
     * @param transformation 图片变换:圆角等
     * @param decodeFormat
     * @param listener
     * @return
     */
    @Deprecated("")
    fun load(
        context: Context,
        url: String?,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        isCenter: Boolean,
        isCenterInside: Boolean,
        noMemoryCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        isAnimated: Boolean,
        isPreload: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * 预加载
     *
     * @param context
     * @param imageUrl 图片地址
     * @param width  大小
     * @param height 大小
     * @param listener 回调
     * @return
     */
    @Deprecated("")
    fun preload(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        isAnimated: Boolean,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    @Deprecated("")
    fun preload(
        context: Context,
        imageUrl: String,
        width: Int,
        height: Int,
        isCenter: Boolean,
        isCenterInside: Boolean,
        noMemoryCache: Boolean,
        noDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    /**
     * 预加载
     *
     * @param context
     * @param url
     * @param isGif
     * @param listener
     * @param option
     * @return
     */
    @Deprecated("")
    fun preload(
        context: Context,
        url: String,
        isGif: Boolean,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    /**
     * 取消所有预加载的请求
     *
     * @param context
     */
    fun cancelAllPreload(context: Context)

    /**
     * webp的图片加载
     *
     * @param context
     * @param url
     * @param view
     */
    @Deprecated("")
    fun loadWebp(
        context: Context,
        url: String?,
        view: ImageView,
        option: Int
    ): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param context
     * @param url
     * @param view
     * @param placeHolderResId
     * @param decodeFormat
     * @param listener
     */
    @Deprecated("")
    fun loadWebp(
        context: Context,
        url: String?,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param context
     * @param url
     * @param view
     * @param placeHolderResId
     * @param transformation
     * @param decodeFormat
     * @param listener
     * @param isCenter
     * @param noMemoryCache
     */
    @Deprecated("")
    fun loadWebp(
        context: Context,
        url: String?,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        isCenter: Boolean,
        noMemoryCache: Boolean,
        option: Int
    ): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param context
     * @param url
     * @param view
     * @param placeHolderResId
     * @param listener
     */
    @Deprecated("")
    fun loadWebp(
        context: Context,
        url: String?,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        listener: RequestListener<Drawable>?,
        option: Int
    ): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param context
     * @param url
     * @param view
     * @param placeHolderResId
     */
    @Deprecated("")
    fun loadWebp(
        context: Context,
        url: String?,
        view: ImageView,
        @DrawableRes placeHolderResId: Int,
        option: Int
    ): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param url
     * @param view
     */
    @Deprecated("")
    fun loadWebp(url: String?, view: ImageView, option: Int): Target<Drawable>?

    /**
     * webp的图片加载
     *
     * @param url
     * @param view
     * @param placeHolderResId
     */
    @Deprecated("")
    fun loadWebp(url: String?, view: ImageView, @DrawableRes placeHolderResId: Int, option: Int): Target<Drawable>?

    /**
     * 加载图片
     *
     * @param url
     * @param view
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, option: Int): Target<Drawable>?

    /**
     * webp的图片加载，url 对应的图片资源会被加入过渡动画
     *
     * @param url
     * @param view
     * @param placeHolderResId
     * @param listener
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolderResId: Int, listener: RequestListener<Drawable>?, option: Int): Target<Drawable>?

    /**
     * 加载图片；[ImageView.getMeasuredWidth] 小于等于 0 时建议使用此方法
     * @param isCenter 是否启用FitCenter
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isCenter: Boolean, option: Int): Target<Drawable>?

    /**
     * 加载图片；[ImageView.getMeasuredWidth] 小于等于 0 时建议使用此方法
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, option: Int): Target<Drawable>?

    /**
     * 加载图片
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isCenter
     * @param noMemoryCache
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isCenter: Boolean, noMemoryCache: Boolean, option: Int): Target<Drawable>?

    /**
     * 加载图片
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isCenter
     * @param noMemoryCache
     * @param transformation 图片变换:圆角等
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isCenter: Boolean, noMemoryCache: Boolean, transformation: BitmapTransformation?, option: Int): Target<Drawable>?

    /**
     * 加载图片
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isCenter
     * @param noMemoryCache
     * @param listener    加载监听
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isCenter: Boolean, noMemoryCache: Boolean, listener: RequestListener<Drawable>?, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isZoom      计算真实宽度图片的压缩比例
     */
    @Deprecated("")
    fun loadGif(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isZoom: Boolean, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isZoom      计算真实宽度图片的压缩比例
     * @param listener    加载监听
     */
    @Deprecated("")
    fun loadGif(url: String?, view: ImageView, @DrawableRes placeHolder: Int, isZoom: Boolean, listener: RequestListener<Drawable>?, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param listener    加载监听
     */
    @Deprecated("")
    fun loadGif(url: String?, view: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param url
     * @param view
     * @param placeHolder
     */
    @Deprecated("")
    fun loadGif(url: String?, view: ImageView, @DrawableRes placeHolder: Int, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param url
     * @param view
     */
    @Deprecated("")
    fun loadGif(url: String?, view: ImageView, option: Int): Target<Drawable>?

    /**
     * 动图的加载
     *
     * @param resId
     * @param view
     * @param placeHolder
     * @param listener
     */
    @Deprecated("")
    fun loadGif(@DrawableRes resId: Int, view: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, option: Int): Target<Drawable>?

    /**
     * 加载图片
     *
     * @param url
     * @param view
     * @param placeHolder
     * @param isCenter
     */
    @Deprecated("")
    fun loadUrl(url: String?, view: ImageView, @DrawableRes placeHolder: Int, option: Int, isCenter: Boolean): Target<Drawable>?
}
