/*
 * Supplies the music store with its service implementations, creating a new business, music,
 * banner ad or interstitial ad service on each call, while no theme service is provided.
 */
package com.bi.musicstorewrapper

import com.bi.musicstore.music.IAdService
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.IMsServicesFactory
import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.IThemeService
import com.bi.musicstore.music.MusicInterstitialAdService
import com.bi.musicstore.music.MusicServiceImpl

class MsServicesFactoryImpl: IMsServicesFactory {
    override fun createBizSrv(): IBizService? {
        return BizServerImpl();
    }

    override fun createMusicSrv(): IMusicService? {
        return MusicServiceImpl();
    }

    override fun createAdSrv(): IAdService? {
        return BannerAdView()
    }

    override fun createInterstitialAdSrv(): MusicInterstitialAdService? {
        return InterstitialAdService();
    }

    /**
     * Callers get null here, so no theme service is available through this factory.
     */
    override fun createThemeSrv(): IThemeService? {
        return null;
    }
}
