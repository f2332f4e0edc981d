package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

/** What a [TaskWorker] reports to: the chain's listener. */
typealias TaskCallback = ComponentTaskListener

/** A task of a chain that does its work in [handleBySelf] (which calls proceed() to go on). */
abstract class TaskWorker<T : BaseInputComponent<*>> : InputComponentTask<T>() {

    abstract fun handleBySelf(inputComponent: T, listener: TaskCallback, modificationCollector: ModificationCollector)

    override fun execute(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector) =
        handleBySelf(inputComponent, listener, modificationCollector)
}
