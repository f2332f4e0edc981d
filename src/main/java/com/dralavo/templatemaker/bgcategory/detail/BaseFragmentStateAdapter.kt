/*
 * A ViewPager2 fragment adapter that keeps its own item list and turns list changes into
 * item-level notifications. submitList bumps a version counter and handles clearing and first fill
 * directly on the calling thread. Otherwise it passes a snapshot of the old list and the new list
 * to dispatchDiff, which runs DiffListCall on an io thread and applies the result on the main
 * thread. A diff result is applied only if no newer submitList happened meanwhile. Subclasses see
 * every applied change through onCurrentListChanged.
 */
package com.dralavo.templatemaker.bgcategory.detail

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

abstract class BaseFragmentStateAdapter<T>(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Subscription of the latest dispatchDiff, kept so cancelPendingDiff can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Raised by every submitList call, even ones that return early, so any diff started earlier
     * becomes stale.
     */
    var listVersion = 0
        private set
    /**
     * When null, every non-null pair counts as different items, so the diff reports a full removal
     * and reinsertion.
     */
    private var itemCallback: DiffUtil.ItemCallback<T>? = null
    /**
     * Reassigned on each applied change and never mutated by this class.
     */
    var currentList: List<T> = ArrayList()
        private set

    constructor(fragmentActivity: FragmentActivity) : this(
        fragmentActivity.supportFragmentManager,
        fragmentActivity.lifecycle
    )

    /**
     * A disposed subscription no longer delivers onNext, so an outdated diff cannot overwrite a
     * list set later.
     */
    fun cancelPendingDiff() {
        disposable?.dispose()
    }

    fun setItemCallback(s: DiffUtil.ItemCallback<T>?) {
        itemCallback = s
    }

    /**
     * The `list` argument is only the diff's old side; `newList` is what gets installed if the
     * result is still current.
     */
    fun dispatchDiff(
        list: List<T>,
        newList: List<T>,
        version: Int
    ) {
        cancelPendingDiff()
        CallObservables.create(DiffListCall(list, newList, itemCallback))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<List<T>, DiffUtil.DiffResult>> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(resultDiff: Pair<List<T>, DiffUtil.DiffResult>) {
                    // Drops stale results: a diff started at version 5 that arrives after
                    // listVersion reached 6 is ignored, because currentList may no longer match
                    // the list it was computed against.
                    if (listVersion == version) {
                        val oldList = currentList
                        // currentList is swapped before updates are dispatched, so code reading it
                        // during the notifications sees the new items.
                        currentList = resultDiff.first
                        resultDiff.second.dispatchUpdatesTo(this@BaseFragmentStateAdapter)
                        onCurrentListChanged(oldList, currentList)
                    }
                }

                // On failure currentList and the shown items stay unchanged.
                override fun onError(e: Throwable) {
                    Logger2.error(TAG, "diff onError", e)
                }

                override fun onComplete() {
                    Logger2.info(TAG, "diff onComplete.listsize:" + newList.size)
                }
            })
    }

    fun onDestroy() {
        cancelPendingDiff()
    }

    /**
     * Example: with [A, B] shown, submitting [A, C] goes to the background diff; submitting null
     * removes both items at once.
     */
    fun submitList(newList: List<T>?) {
        val version = ++listVersion
        // Element-wise List equality makes an equal list a no-op, but the version was already
        // bumped, so a pending diff's result will be dropped.
        if (newList == currentList) {
            return
        }
        // Reached only when both lists are empty, so there is nothing to notify.
        if (newList != null && newList.size == currentList.size && currentList.isEmpty()) {
            return
        }
        val previousList = currentList
        // Clearing is synchronous: with 4 items shown this notifies removal of range 0 to 4.
        if (newList == null || newList.isEmpty()) {
            cancelPendingDiff()
            val countRemoved = currentList.size
            currentList = ArrayList()
            notifyItemRangeRemoved(0, countRemoved)
            onCurrentListChanged(previousList, currentList)
            return
        }
        // First fill needs no diff, so all items are inserted at once.
        if (currentList.isEmpty()) {
            cancelPendingDiff()
            currentList = newList
            notifyItemRangeInserted(0, newList.size)
            onCurrentListChanged(previousList, currentList)
            return
        }
        // The copy gives the background diff its own old list, separate from the object held in
        // currentList.
        val oldList = ArrayList(currentList)
        //在异步线程计算有变化的diff
        dispatchDiff(oldList, newList, version)
    }

    /**
     * Called after the change has been notified, with the lists before and after.
     */
    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {}

    companion object {
        private const val TAG = "BaseFragmentStateAdapter"
    }

    /**
     * cancel() makes the remaining item and content checks return false, so a cancelled diff still
     * runs to the end but treats those pairs as different.
     */
    class DiffListCall<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val itemCallback: DiffUtil.ItemCallback<T>?
    ) : Call<Pair<List<T>, DiffUtil.DiffResult>> {
        /**
         * Volatile makes a cancel from any thread visible to the thread running execute.
         */
        @Volatile
        private var cancelled = false

        override fun cancel() {
            cancelled = true
        }

        override fun execute(): Pair<List<T>, DiffUtil.DiffResult> {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldList.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (cancelled) {
                        return false
                    }
                    val same: Boolean
                    same = if (oldItem != null && newItem != null) {
                        itemCallback?.areItemsTheSame(oldItem, newItem) ?: false
                    } else {
                        // If both items are null we consider them the same.
                        oldItem == null && newItem == null
                    }
                    return same
                }

                // DiffUtil calls this only for pairs areItemsTheSame matched, which are both null
                // or both non-null, so the mixed case cannot occur.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (cancelled) {
                        return false
                    }
                    val same: Boolean
                    same = if (oldItem != null && newItem != null) {
                        itemCallback?.areContentsTheSame(oldItem, newItem) ?: false
                    } else if (oldItem == null && newItem == null) {
                        true
                    } else {
                        throw AssertionError()
                    }
                    return same
                }

                // Called only for matched pairs with different contents, which are never null
                // pairs; a missing payload is returned as false rather than null.
                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (oldItem != null && newItem != null) {
                        val payload = itemCallback?.getChangePayload(oldItem, newItem)
                        return payload ?: false
                    }
                    throw AssertionError()
                }
            })
            // Returns newList itself, which onNext installs as currentList.
            return Pair(newList, result)
        }

    }
}
