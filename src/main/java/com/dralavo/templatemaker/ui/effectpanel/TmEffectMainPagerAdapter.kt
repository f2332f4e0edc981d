/*
 * Supplies one TmEffectItemFragment per EffectCate to a ViewPager, titled with the category name.
 * Assigning effectCates bumps generation, which is folded into every item id. Because
 * getItemPosition reports POSITION_NONE, each new list makes the pager drop its pages, and getItem
 * creates fresh fragments.
 */
package com.dralavo.templatemaker.ui.effectpanel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.dralavo.templatemaker.bean.EffectCate

class TmEffectMainPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var generation = 0
    var effectCates: List<EffectCate> = ArrayList()
        set(effectCateList) {
            // FragmentPagerAdapter keeps fragments by item id, so a new list changes the ids and
            // getItem builds every page again.
            generation++
            field = effectCateList
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return effectCates.size
    }

    override fun getItemId(position: Int): Long {
        // Generation fills the upper 32 bits and position the lower ones: generation 2 and
        // position 3 give 8589934595.
        return (generation.toLong() shl 32) or position.toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        val type: String? = effectCates[position].type
        return TmEffectItemFragment.newInstance(type)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return effectCates[position].name
    }

}
