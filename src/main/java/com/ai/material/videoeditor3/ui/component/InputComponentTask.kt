/*
 * Runs a linked chain of tasks over one input component on a worker thread. start stores the
 * component, listener and collector, then calls execute. By default execute calls handle, and
 * handle calls proceed. proceed checks for cancellation, then either starts the next linked task
 * with the same three objects or reports onSuccess to the listener. It then clears the stored
 * references, so further proceed calls do nothing until start runs again. An override that never
 * calls proceed ends the chain at that task with no callback.
 */
package com.ai.material.videoeditor3.ui.component

import androidx.annotation.WorkerThread
import com.ai.material.videoeditor3.ui.collector.ModificationCollector

abstract class InputComponentTask<T: BaseInputComponent<*>> {

    private var nextTask: InputComponentTask<out T>? = null
    private var collector: ModificationCollector? = null
    private var listener: ComponentTaskListener? = null
    private var component: T? = null
    /**
     * Copied into the next task by proceed, so a flag set on the first task reaches every later
     * task.
     */
    private var cancelFlag = false

    fun setCancelFlag(flag: Boolean) {
        cancelFlag = flag
    }

    @WorkerThread
    fun start(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector) {
        // Cancellation is checked before anything is stored, so a canceled run leaves the fields
        // null and a later proceed returns at once.
        if (listener.isCanceled()) {
            this.component = null
            this.listener = null
            this.collector = null
            listener.onCancel()
        } else {
            this.component = inputComponent
            this.listener = listener
            this.collector = modificationCollector

            execute(inputComponent, listener, modificationCollector)
        }
    }

    /**
     * 使用者可重写此方法实现自己的逻辑, 并在合适的时机选择手动调用或者不调用proceed()方法
     */
    @WorkerThread
    open fun execute(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector) =
        handle(inputComponent, listener, modificationCollector)

    /** The other name of [execute] that some tasks override. */
    @WorkerThread
    open fun handle(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector) = proceed()

    @Suppress("UNCHECKED_CAST")
    @WorkerThread
    fun proceed() {
        // Returns silently when start was never called or proceed already ran, because the fields
        // are null in both cases.
        val component = this.component ?: return
        val listener = this.listener ?: return
        val collector = this.collector ?: return

        if (listener.isCanceled()) {
            listener.onCancel()
        } else {
            val nextTask = this.nextTask
            if (nextTask != null) {
                // The next task runs synchronously inside this call, so the rest of the chain can
                // finish before this task clears its own fields.
                nextTask.setCancelFlag(cancelFlag)
                (nextTask as InputComponentTask<T>).start(component, listener, collector)
            } else {
                listener.onSuccess(component, this, collector)
            }
        }

        // Cleared after dispatch, so each start allows exactly one effective proceed.
        this.component = null
        this.listener = null
        this.collector = null
    }

    @Suppress("UNCHECKED_CAST")
    fun chainTo(next: InputComponentTask<out T>?): InputComponentTask<T>? {
        // Returns the linked task so links can be chained: a.chainTo(b)?.chainTo(c) builds a → b →
        // c.
        nextTask = next
        return next as InputComponentTask<T>?
    }

}
