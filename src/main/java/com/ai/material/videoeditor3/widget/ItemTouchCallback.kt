/*
 * Drives long-press horizontal reordering in a RecyclerView and reports each step to a
 * DragListener. ItemTouchHelper calls onSelectedChanged when a drag starts, onMove for each
 * position swap, and clearView when the drag ends. The item grows to 1.2x at the start and shrinks
 * back at the end, both over 100 ms. Swiping is turned off.
 */
package com.ai.material.videoeditor3.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchCallback(val listener: DragListener) : ItemTouchHelper.Callback() {
    companion object {}
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Items can be dragged only left and right; the swipe flags are 0.
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper the swap happened, so it keeps tracking the dragged
        // holder at its new position.
        listener.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Left empty because isItemViewSwipeEnabled returns false.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes a null holder when the drag ends, so only the superclass runs in
        // that case.
        viewHolder ?: run {
            return super.onSelectedChanged(viewHolder, actionState)
        }

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            val animatorX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.0f, 1.2f)
            val animatorY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.0f, 1.2f)
            val animatorSet = AnimatorSet()
            animatorSet.setDuration(100)
            animatorSet.playTogether(animatorX, animatorY)
            animatorSet.start()
            listener.onItemSelected(viewHolder)
        }

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // The alpha reset and the scale-down run for every drop, whatever state the drag left the
        // view in.
        viewHolder.itemView.alpha = 1f
        val animatorX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.2f, 1.0f)
        val animatorY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.2f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 100
        animatorSet.playTogether(animatorX, animatorY)
        animatorSet.start()
        // The listener receives the item's final adapter position after the drop.
        listener.onItemCleared(viewHolder.adapterPosition, viewHolder.itemView)
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    /**
     * A long press on any item starts a drag.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    interface DragListener {
        fun onItemSelected(viewHolder: RecyclerView.ViewHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemCleared(currentPosition: Int, itemView: View)
    }
}
