// Stand-in for the BannerViewPager library's page holder (not served on Maven Central): only the members the app calls.
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun findViewById(id: Int): View? = itemView.findViewById(id)
}
