package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

/** A task of a chain that does its work in [handleBySelf] (which calls proceed() to go on). */
abstract class TaskWorker<T : BaseInputComponent<*>> : InputComponentTask<T>() {

    abstract fun handleBySelf(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector)

    override fun execute(inputComponent: T, listener: ComponentTaskListener, modificationCollector: ModificationCollector) =
        handleBySelf(inputComponent, listener, modificationCollector)
}
