/*
 * Forwards a click on one beauty-filter item to the adapter that lists it, passing the item bound
 * at construction.
 */
package beautyfilter

import android.view.View
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter.BeautyFilterRecyclerViewAdapter
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel

class BeautyFilterItemClickListener(
    @JvmField val effectItem: LocalEffectItem,
    viewModel: BottomBeautyMainViewModel?,
    @JvmField val adapter: BeautyFilterRecyclerViewAdapter
) {

    /**
     * The clicked view is ignored; the item always comes from effectItem.
     */
    fun onClick(view: View) {
        adapter.onItemClick(effectItem)
    }

    fun getItem(): LocalEffectItem {
        return effectItem
    }

}
