package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.BgListFragment
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.bean.CategoryItem

/** One background list page a category; the local category's page has the album and clear entries. */
class BgFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

    private val categories = ArrayList<CategoryItem>()

    fun updateCategories(list: List<CategoryItem>) {
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getPageTitle(position: Int): CharSequence? = categories[position].cateName

    override fun getItem(position: Int): Fragment {
        val type = categories[position].cateId ?: ""
        return BgListFragment.newInstance(type, type == BackgroundViewModel.LOCAL_TYPE, false)
    }
}
