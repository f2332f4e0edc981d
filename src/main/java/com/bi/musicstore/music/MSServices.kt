/*
 * Keeps the one factory the host app registers and builds each external service from it on first
 * read, caching the result, null included, for the life of the process. setFactory must therefore
 * run before any service property is read: an earlier read makes getFactory throw, the error is
 * logged and that service stays null even after a factory is set. Theme helpers all resolve the
 * style through getThemeRes and wrap a context with it.
 */
package com.bi.musicstore.music

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.log2.errorWithThrowable
import com.bi.musicstore.R
import tv.athena.util.RuntimeInfo

/**
 * 作为Service激活配置
 * 1. Theme切换
 * 2. 使用时服务
 *
 * 实现策略: 延时调用, 只要在使用这些服务的时候, 确保
 * 调用者MusicStoreAPI.setServiceFactory()设置了相关服务
 */
internal object MSServices {

    private const val TAG = "MSServices"

    var launchOption: MSLaunchOption? = null

    private var factory: IMsServicesFactory? = null

    val themeService: IThemeService? by lazy {
        try {
            getFactory().createThemeSrv()
        } catch (ex: Throwable) {
            errorWithThrowable(TAG, "create themeService error.", ex)
            null
        }
    }

    val musicService: IMusicService? by lazy {
        try {
            getFactory().createMusicSrv()
        } catch (ex: Throwable) {
            errorWithThrowable(TAG, "create musicService error.", ex)
            null
        }
    }

    val bizService: IBizService? by lazy {
        try {
            getFactory().createBizSrv()
        } catch (ex: Throwable) {
            errorWithThrowable(TAG, "create bizService error.", ex)
            null
        }
    }

    val adService: IAdService? by lazy {
        try {
            getFactory().createAdSrv()
        } catch (ex: Throwable) {
            errorWithThrowable(TAG, "create adService error.", ex)
            null
        }
    }

    val interstitialAdService: MusicInterstitialAdService? by lazy {
        try {
            getFactory().createInterstitialAdSrv()
        } catch (ex: Throwable) {
            errorWithThrowable(TAG, "create MusicInterstitialAdService error.", ex)
            null
        }
    }

    /**
     * Throwing here sends each lazy initializer into its catch block, so a missing factory is
     * logged and yields null.
     */
    internal fun getFactory(): IMsServicesFactory {
        return factory ?: throw Exception(
            "factory is null, Please call " +
            "MusicStoreAPI.setServiceFactory() first.")
    }

    fun getThemeDrawable(@AttrRes attr: Int): Drawable? {
        val themeId = getThemeRes()
        val contextThemeWrapper = ContextThemeWrapper(RuntimeInfo.getAppContext(), themeId)
        // Attributes are read from the theme style itself; an undefined attribute yields resource
        // id 0, and the method returns null.
        val typedArray = contextThemeWrapper.obtainStyledAttributes(themeId, intArrayOf(attr))
        try {
            val drawableResId = typedArray.getResourceId(0, 0)
            return if (drawableResId != 0) {
                ResourcesCompat.getDrawable(contextThemeWrapper.resources, drawableResId,
                    contextThemeWrapper.theme)
            } else null
        } finally {
            // Recycled in finally so the array is released even when loading the drawable throws.
            typedArray.recycle()
        }
    }

    /**
     * 获取LayoutInflater
     * @param context 为null时使用application context
     */
    fun getThemeLayoutInflater(context: Context?): LayoutInflater {
        val context = context ?: RuntimeInfo.getAppContext()
        return LayoutInflater.from(ContextThemeWrapper(context, getThemeRes()))
    }

    fun getThemeLayoutInflater4Fragment(fragment: Fragment): LayoutInflater {
        val cw = ContextThemeWrapper(fragment.context, getThemeRes())
        // A copy of the fragment's own inflater is bound to the themed wrapper, so inflated views
        // resolve the store's theme attributes.
        return fragment.layoutInflater.cloneInContext(cw)
    }

    /**
     * 主题Service未提供或返回0时使用默认主题
     */
    fun getThemeRes(): Int {
        // Example: with no theme service, or one returning 0, the result is MusicStoreTheme; any
        // other value is used unchanged.
        var themeRes: Int = themeService?.getThemeRes() ?: R.style.MusicStoreTheme
        if (0 == themeRes) {
            themeRes = R.style.MusicStoreTheme
        }
        return themeRes
    }

    fun isLightTheme(context: Context): Boolean {
        val contextThemeWrapper = ContextThemeWrapper(context, getThemeRes())

        val typedArray =
            contextThemeWrapper.obtainStyledAttributes(getThemeRes(),
                intArrayOf(R.attr.music_store_is_light_theme))
        try {
            // Themes that omit music_store_is_light_theme count as light.
            return typedArray.getBoolean(0, true)
        } finally {
            typedArray.recycle()
        }
    }

    fun setFactory(factoryClass: Class<out IMsServicesFactory>?) {
        try {
            // newInstance needs an accessible no-argument constructor; on failure the error is
            // logged and any earlier factory stays, while a null class clears it.
            this.factory = factoryClass?.newInstance()
        } catch (ex: Exception) {
            errorWithThrowable(TAG, "setFactory failed.", ex)
        }
    }
}
