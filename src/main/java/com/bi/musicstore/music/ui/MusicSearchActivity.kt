/*
 * Hosts the music search screen: onCreate adds one MusicSearchFragment under a fixed tag, reusing
 * one the fragment manager already restored, and keeps the activity subscribed to Sly until
 * onDestroy. The companion start opens it for a result from either an activity or a fragment.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

class MusicSearchActivity : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_search)
        Sly.subscribe(this)
        val fm = supportFragmentManager
        // After recreation the fragment manager restores the fragment itself, so adding only when
        // the tag lookup fails avoids a duplicate.
        var musicFragment = fm.findFragmentByTag("MusicStoreSearchFragment") as MusicSearchFragment?
        if (musicFragment == null) {
            musicFragment = MusicSearchFragment.newInstance()
            fm.beginTransaction().add(R.id.fragment_container, musicFragment, "MusicStoreSearchFragment").commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    companion object {
        /**
         * Accepts an Activity or a Fragment; a fragment with no context returns without starting
         * anything, and any other type throws. The result goes back to whichever caller started
         * it, under the given requestCode.
         */
        fun start(fragment: Any?, requestCode: Int) {
            val activity = when (fragment) {
                is Activity -> fragment
                is Fragment -> fragment.context
                else -> throw InvalidParameterException("必须是Activity或者Fragment")
            } ?: return
            val intent = Intent(activity, MusicSearchActivity::class.java)
            if (fragment is Activity) {
                fragment.startActivityForResult(intent, requestCode)
            } else if (fragment is Fragment) {
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }
}
