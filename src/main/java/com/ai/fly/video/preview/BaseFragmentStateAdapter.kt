/*
 * Pager adapter that holds a list of items of type T and updates its fragment pages when a new
 * list is submitted. submitList handles clearing and first fill synchronously with range
 * notifications, and sends every other change to dispatchDiff, which runs DiffListCall on an io
 * thread and applies the result on the main thread. A generation counter bumped on each
 * submission, plus the single stored disposable, means only the newest submission's diff is
 * applied. Subclasses receive onCurrentListChanged after each swap, and onDestroy stops an
 * in-flight diff.
 */
package com.ai.fly.video.preview

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dralavo.arch.observable.Call
import com.dralavo.arch.observable.CallObservables
import com.dralavo.log.Logger2
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.Pair

abstract class BaseFragmentStateAdapter<T>(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Supplies the identity, content and payload checks for the background diff; while null, every
     * pair of non-null items counts as different, so a diff removes and reinserts them all.
     */
    var itemCallback: DiffUtil.ItemCallback<T>? = null

    var currentList: List<T> = ArrayList()
        private set

    // Incremented on every submitList; stale diff results are dropped
    var generation: Int = 0
        private set

    private var disposable: Disposable? = null

    constructor(activity: FragmentActivity) : this(
        activity.supportFragmentManager,
        activity.lifecycle
    )

    /**
     * Only disposes the in-flight diff; it does not bump generation.
     */
    fun onDestroy() {
        cancelPendingDiff()
    }

    /**
     * Hook run after every swap of currentList, on the main thread for diff results and on the
     * caller's thread for the clear and first-fill paths.
     */
    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {

    }

    fun submitList(newList: List<T>?) {
        // The bump happens before the early returns, so even an ignored submission invalidates a
        // diff still running. For example, a diff started at generation 5 is dropped in onNext
        // once a later call has made generation 6.
        val gen = ++this.generation
        if (newList == currentList) {
            return
        }
        // Catches an empty non-null list submitted while already empty; a null list gives a null
        // size and falls through to the clear path.
        if (newList?.size == currentList.size && currentList.isEmpty()) {
            return
        }

        val previousList = this.currentList

        if (newList == null || newList.isEmpty()) {
            cancelPendingDiff()
            val size = this.currentList.size
            this.currentList = ArrayList()
            notifyItemRangeRemoved(0, size)
            onCurrentListChanged(previousList, this.currentList)
            return
        }

        if (currentList.isNullOrEmpty()) {
            cancelPendingDiff()
            this.currentList = newList
            notifyItemRangeInserted(0, newList.size)
            onCurrentListChanged(previousList, this.currentList)
        } else {
            // The copy gives the background diff a snapshot that later changes to currentList on
            // the main thread cannot alter.
            dispatchDiff(ArrayList(currentList), newList, gen)
        }
    }

    fun cancelPendingDiff() {
        disposable?.dispose()
    }

    fun dispatchDiff(oldList: List<T>, newList: List<T>, gen: Int) {
        // Only one diff subscription is kept, so the previous one is disposed before its
        // disposable field is overwritten in onSubscribe.
        cancelPendingDiff()
        val call: DiffListCall<T> = DiffListCall<T>(
            oldList, newList, itemCallback
        )
        CallObservables.fromCall(call).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : Observer<Pair<List<T>, DiffUtil.DiffResult>> {
            override fun onSubscribe(d: Disposable) {
                this@BaseFragmentStateAdapter.disposable = d
            }

            override fun onError(e: Throwable) {
                Logger2.error("BaseFragmentStateAdapter", "diff onError", e)
            }

            override fun onComplete() {
                Logger2.info("BaseFragmentStateAdapter", "diff onComplete.listsize:" + newList.size)
            }

            override fun onNext(resultDiff: Pair<List<T>, DiffUtil.DiffResult>) {
                // A result whose generation no longer matches belongs to a superseded submission
                // and is discarded without touching the list.
                if (this@BaseFragmentStateAdapter.generation == gen) {
                    val previousList = currentList
                    // currentList is replaced before the updates are dispatched and before the
                    // hook sees the previous and new lists.
                    currentList = resultDiff.first
                    resultDiff.second.dispatchUpdatesTo(this@BaseFragmentStateAdapter)
                    onCurrentListChanged(previousList, currentList)
                }
            }
        })
    }

    class DiffListCall<T> constructor(
        oldList: List<T>, newList: List<T>,
        private val callback: DiffUtil.ItemCallback<T>?
    ) : Call<Pair<List<T>, DiffUtil.DiffResult>> {

        @Volatile
        private var cancelled = false
        private val oldList: List<T> = oldList
        private val newList: List<T> = newList

        /**
         * Setting the flag makes later item and content checks return false, so the remaining diff
         * work treats items as different.
         */
        override fun cancel() {
            cancelled = true
        }

        override fun execute(): Pair<List<T>, DiffUtil.DiffResult> {
            var result: DiffUtil.DiffResult = DiffUtil.calculateDiff(
                object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int {
                        return oldList.size
                    }

                    override fun getNewListSize(): Int {
                        return newList.size
                    }

                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem: T = oldList[oldItemPosition]
                        val newItem: T = newList[newItemPosition]
                        if (cancelled) {
                            return false
                        }
                        // Both non-null goes to the callback, both null counts as the same item,
                        // and one null never matches.
                        if (oldItem != null && newItem != null) {
                            return callback?.areItemsTheSame(oldItem, newItem) ?: false
                        } else if (oldItem == null && newItem == null) {
                            return true
                        }
                        return false
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem: T = oldList[oldItemPosition]
                        val newItem: T = newList[newItemPosition]
                        if (cancelled) {
                            return false
                        }
                        if (oldItem != null && newItem != null) {
                            return callback?.areContentsTheSame(oldItem, newItem) ?: false
                        } else if (oldItem == null && newItem == null) {
                            return true
                        }
                        // DiffUtil only compares contents for pairs already reported as the same
                        // item, and a one-null pair never is, so this line is not reached.
                        throw AssertionError()
                    }

                    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                        val oldItem: T = oldList[oldItemPosition]
                        val newItem: T = newList[newItemPosition]
                        if (oldItem == null || newItem == null) {
                            throw AssertionError()
                        }

                        // When the callback is null or yields no payload, false is returned as the
                        // payload.
                        return callback?.getChangePayload(oldItem, newItem) ?: false
                    }
                })

            // The new list travels with the result so onNext can install exactly the list this
            // diff was computed against.
            return Pair(newList, result)
        }
    }
}
