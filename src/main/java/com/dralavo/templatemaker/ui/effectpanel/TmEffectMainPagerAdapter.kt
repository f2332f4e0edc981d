package com.dralavo.templatemaker.ui.effectpanel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralavo.templatemaker.bean.EffectCate

class TmEffectMainPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var effectCates: List<EffectCate> = ArrayList()
        set(effectCateList) {
            // FragmentPagerAdapter keeps fragments it has already created, so getItem runs only
            // for positions that have none yet.
            field = effectCateList
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return effectCates.size
    }

    override fun getItem(position: Int): Fragment {
        val type: String? = effectCates[position].type
        return TmEffectItemFragment.newInstance(type)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return effectCates[position].name
    }

}
