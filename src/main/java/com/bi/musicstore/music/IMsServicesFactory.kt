/*
 * MSServices calls each method lazily, at most once, and treats a thrown exception like a null
 * return.
 */
package com.bi.musicstore.music

/**
 * MusicStore 使用外部的Service的地方, 都抽象为一个接口
 * 外部实现, 并通过MusicStoreAPI.setServiceFactory()传入.
 */
interface IMsServicesFactory {
    fun createThemeSrv(): IThemeService?

    fun createMusicSrv(): IMusicService?

    fun createBizSrv(): IBizService?

    fun createAdSrv(): IAdService?

    fun createInterstitialAdSrv(): MusicInterstitialAdService?
}
