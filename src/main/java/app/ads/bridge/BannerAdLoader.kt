package app.ads.bridge

import app.callback.NativeAdLoader

/**
 * NativeAdLoader 的空实现。
 *
 */
class BannerAdLoader : NativeAdLoader
