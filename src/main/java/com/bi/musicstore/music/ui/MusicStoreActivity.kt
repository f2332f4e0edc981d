/*
 * Hosts the store's tab pager, search entry and ads, and hands a picked music back to the screen
 * that opened it. onCreate builds the pager on its second page, wires the back and search buttons
 * and asks the ad services for a banner and an interstitial; the lifecycle methods then resume,
 * pause and destroy those ads in step. Each service is read from MSServices and may be null, and
 * then its step is skipped.
 */
package com.bi.musicstore.music.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.ui.adapter.MusicStorePagerAdapter
import com.google.android.material.tabs.TabLayout
import tv.athena.core.sly.Sly

/**
 * The music store's main screen: tabs of local and featured music, a search button and a banner
 * ad. A picked music comes back to the caller as this activity's result (MSBaseActivity.returnResult).
 */
class MusicStoreActivity : MSBaseActivity() {

    companion object {
        /**
         * Marks the search screen's result so onActivityResult can tell it apart from results the
         * biz service handles.
         */
        private const val REQUEST_CODE_SEARCH = 4681
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_main)
        // Subscribed here and unsubscribed in onDestroy, so this screen gets no events once it is
        // gone.
        Sly.subscribe(this)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = MusicStorePagerAdapter(this, supportFragmentManager)
        // Opens on the adapter's second page, index 1.
        viewPager.currentItem = 1
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)

        findViewById<ImageView>(R.id.titleBarLeftBtn).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.searchBtn).setOnClickListener {
            MusicSearchActivity.start(this, REQUEST_CODE_SEARCH)
        }
        // The banner is placed into adContainer; with no ad service the container stays as laid
        // out.
        MSServices.adService?.createAdView(this, findViewById<FrameLayout>(R.id.adContainer))
        MSServices.interstitialAdService?.onAdLoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SEARCH) {
            // A music picked in the search screen is this screen's result too.
            if (resultCode == RESULT_OK) {
                // The search screen's Intent is passed on unchanged, so the caller reads it with
                // the same extras as a pick made here.
                setResult(RESULT_OK, data)
                finish()
            }
        } else {
            // Any other request code goes to the biz service, with this activity as context.
            MSServices.bizService?.onMusicStoreActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        MSServices.interstitialAdService?.let {
            // Shows the interstitial only when one has loaded; the back press goes ahead either
            // way.
            if (it.hadInterAdLoaded("")) it.onAdShow(this)
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        MSServices.adService?.resume()
    }

    override fun onPause() {
        super.onPause()
        MSServices.adService?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both ad services are released before the Sly subscription ends.
        MSServices.adService?.destroy()
        MSServices.interstitialAdService?.onAdDestroy()
        Sly.unSubscribe(this)
    }
}
