package app.callback

/** A loader of native ads; `app/ads/bridge/BannerAdLoader` is its empty implementation, which nothing uses. */
interface NativeAdLoader
