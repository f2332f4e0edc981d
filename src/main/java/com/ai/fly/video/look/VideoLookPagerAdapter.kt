/*
 * Feeds a ViewPager2 with one VideoLookItemFragment per MomentWrap. Each moment's lMomId is used
 * as its stable item id, so FragmentStateAdapter can match kept fragments to moments through
 * containsItem. Replacing momentList rebinds every page, while removeMoment removes a single page.
 */
package com.ai.fly.video.look

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ai.fly.base.wup.VF.MomentWrap

class VideoLookPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    /**
     * Must be assigned before the first page is created, or createFragment throws.
     */
    lateinit var enterFrom: String

    var momentList = ArrayList<MomentWrap>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun containsItem(itemId: Long): Boolean {
        return containsMomentId(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        return VideoLookItemFragment.newInstance(enterFrom, momentList[position])
    }

    fun containsMomentId(momentId: Long): Boolean {
        return momentList.any { it.lMomId == momentId }
    }

    override fun getItemCount(): Int {
        return momentList.size
    }

    override fun getItemId(position: Int): Long {
        return momentList[position].lMomId
    }

    /**
     * Removal matches by equality on MomentWrap; a moment not in the list is ignored.
     */
    fun removeMoment(momentWrap: MomentWrap) {
        val i = momentList.indexOf(momentWrap)
        if (i >= 0) {
            momentList.remove(momentWrap)
            notifyItemRemoved(i)
        }
    }
}
