package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

/** One sticker list page a category; the first page starts with the local picture entry. */
class StickerFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

    private val categories = ArrayList<CategoryItem>()

    fun setData(list: List<CategoryItem>) {
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getPageTitle(position: Int): CharSequence? = categories[position].cateName

    override fun getItem(position: Int): Fragment =
        StickerListFragment.newInstance(categories[position].cateId ?: "", position == 0)
}
