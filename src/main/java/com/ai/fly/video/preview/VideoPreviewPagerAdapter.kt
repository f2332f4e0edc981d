/*
 * Pager adapter that creates one preview fragment per moment in the current list. Moment ids serve
 * as item ids, and containsItem checks them against the list, so fragments can be matched to
 * moments across list updates. The DiffUtil callback treats moments with equal ids as the same in
 * identity and content. List changes are forwarded to an optional listener.
 */
package com.ai.fly.video.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.ai.fly.base.wup.VF.MomentWrap

class VideoPreviewPagerAdapter(fragmentActivity: FragmentActivity) : BaseFragmentStateAdapter<MomentWrap>(fragmentActivity) {
    private val itemCallBack: DiffUtil.ItemCallback<MomentWrap> = object : DiffUtil.ItemCallback<MomentWrap>() {
        override fun areItemsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return oldItem.lMomId == newItem.lMomId
        }

        // Content equality is just id equality, so a moment whose fields change while its id stays
        // the same is not reported as changed.
        override fun areContentsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }
    }

    init {
        itemCallback = itemCallBack
    }

    lateinit var enterFrom: String

    /**
     * If currentList is not an ArrayList, a new empty list is returned on each access, giving an
     * item count of zero.
     */
    val momentListData: ArrayList<MomentWrap>
        get() = currentList as? ArrayList<MomentWrap> ?: arrayListOf()

    fun containsMomentId(id: Long): Boolean {
        return momentListData.any { it.lMomId == id }
    }

    override fun containsItem(itemId: Long): Boolean {
        return containsMomentId(itemId)
    }

    override fun getItemCount(): Int {
        return momentListData.size
    }

    override fun createFragment(position: Int): Fragment {
        val momentWrap = momentListData[position]
        // A wrap of type 1 whose operation ad has type 2 gets an ad fragment with a fixed
        // enter-from value; all others use enterFrom, which must be set before the first fragment
        // is created.
        if (momentWrap.iWrapType == 1) {
            momentWrap.tOperAd?.run {
                if (iType == 2) {
                    return OperAdPreviewItemFragment.newInstance("enter_from_callmev2", momentListData[position])
                }
            }
        }
        return VideoPreviewItemFragment.newInstance(enterFrom, momentListData[position])
    }

    override fun getItemId(position: Int): Long {
        return momentListData[position].lMomId
    }

    override fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>) {
        listener?.run {
            onCurrentListChanged(previousList, currentList)
        }
    }

    fun getMomentAt(pos: Int): MomentWrap? {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        return if (pos in momentListData.indices) momentListData[pos] else null
    }

    var listener: OnCurrentListChangedListener? = null

    interface OnCurrentListChangedListener {
        fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>)
    }
}
