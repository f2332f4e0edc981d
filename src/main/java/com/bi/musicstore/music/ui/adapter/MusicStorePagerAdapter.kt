/*
 * Supplies a two-tab pager of music fragments: a local-music tab and a featured tab, each titled
 * from a string resource. getItem builds fragments lazily and caches them by position, so a page
 * requested again gets the same instance. Only the current page is resumed.
 */
package com.bi.musicstore.music.ui.adapter

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.ui.MSBaseFragment
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicLocalFragment

class MusicStorePagerAdapter(ctx: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Both categories use id 0, so getItem tells them apart by reference identity (===) rather
     * than by value.
     */
    private val localCat: MusicCategory = MusicCategory(id = 0, name = ctx.getString(R.string.music_store_local_music_tab_name))

    private val featuredCat: MusicCategory = MusicCategory(id = 0, name = ctx.getString(R.string.music_store_default_music_tab_name))
    private val menuList: ArrayList<MusicCategory> = ArrayList()
    /**
     * Fragment cache keyed by page position, filled only by getItem.
     */
    private val fragments: SparseArray<Fragment> = SparseArray()

    init {
        menuList.add(0, localCat)
        menuList.add(1, featuredCat)
    }

    override fun getCount(): Int {
        return menuList.size
    }

    /**
     * Returns a copy, so callers cannot change the adapter's tab list.
     */
    fun getData() = ArrayList(menuList)

    override fun getItem(position: Int): Fragment {
        val cat = fragments.get(position)
        if (cat != null) {
            return cat
        }
        val category = menuList[position]
        val fragment: MSBaseFragment = when {
            category === localCat -> {
                MusicLocalFragment.newInstance()
            }
            category === featuredCat -> {
                MusicFeaturedFragment.newInstance(category)
            }
            else -> {
                // This fallback fragment is returned without being cached.
                return Fragment()
            }
        }
        fragments.put(position, fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuList[position].name
    }
}
