/*
 * Shows the cut-out page's photos through a ListAdapter: each cell loads its photo file with
 * Glide, the EMPTY cell shows only a plus label, and the cell holding the selected item is drawn
 * selected. Selection is kept by identity, and changing it rebinds every cell; a click goes to the
 * listener with the cell's position at that moment.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import java.io.File

/** The photos of the cut-out page, the selected one marked, and the "add" cell (SegmentItem.EMPTY). */
class SegmentAdapter(private val context: Context) : ListAdapter<SegmentItem, SegmentAdapter.Holder>(Diff) {

    fun interface ItemClickListener {
        fun onItemClick(item: SegmentItem, position: Int)
    }

    var itemClickListener: ItemClickListener? = null
        private set
    private var selectedItem: SegmentItem? = null

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setSelectedItem(item: SegmentItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.de_item_material, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        /**
         * The add cell is recognised by identity with SegmentItem.EMPTY, not by its tag.
         */
        val empty = item === SegmentItem.EMPTY
        holder.itemView.findViewById<TextView>(R.id.labelTv).apply {
            visibility = if (empty) View.VISIBLE else View.GONE
            text = "+"
        }
        holder.itemView.findViewById<View>(R.id.lockTv).visibility = View.GONE
        holder.itemView.findViewById<View>(R.id.loadingPb).visibility = View.GONE
        val path = item.imagePath
        /**
         * The add cell and an item with no path load null, which replaces any photo left from an
         * earlier binding of the recycled cell.
         */
        holder.itemView.findViewById<ImageView>(R.id.coverIv).let { iv -> Glide.with(iv).load(if (!empty && path != null) File(path) else null).into(iv) }
        holder.itemView.isSelected = item === selectedItem
        /**
         * The position is read when the click happens, not at bind time, so it follows later moves
         * of the item.
         */
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item, holder.bindingAdapterPosition) }
    }

    private object Diff : DiffUtil.ItemCallback<SegmentItem>() {
        /**
         * Items match by tag; a change of image or mask path rebinds the cell, while segmentPath
         * and state are not compared.
         */
        override fun areItemsTheSame(oldItem: SegmentItem, newItem: SegmentItem) = oldItem.tag == newItem.tag
        override fun areContentsTheSame(oldItem: SegmentItem, newItem: SegmentItem) =
            oldItem.imagePath == newItem.imagePath && oldItem.maskPath == newItem.maskPath
    }
}
