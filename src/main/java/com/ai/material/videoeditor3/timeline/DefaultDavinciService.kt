package com.ai.material.videoeditor3.timeline

import com.yy.skymedia.SkyTimeline

/**
 * The undo/redo history of a timeline: each pushed step is the timeline's JSON; undo and redo
 * load the step before or after the current one back into the bound timeline.
 */
class DefaultDavinciService {
    private var controller: TimelineController? = null
    private val steps = ArrayList<String>()
    private var current = -1

    fun bindTimeline(controller: TimelineController) {
        this.controller = controller
        steps.clear()
        steps.add(controller.getTimeline().saveToJson(controller.cacheKey))
        current = 0
    }

    fun push(json: String) {
        while (steps.size > current + 1) steps.removeAt(steps.size - 1)
        steps.add(json)
        current = steps.size - 1
    }

    fun canUndo() = current > 0

    fun canRedo() = current < steps.size - 1

    fun undo() {
        if (canUndo()) restoreTo(current - 1)
    }

    fun redo() {
        if (canRedo()) restoreTo(current + 1)
    }

    /** Loads step [index] (0: as bound) into the timeline. */
    fun restoreTo(index: Int) {
        val c = controller ?: return
        if (index !in steps.indices) return
        current = index
        val restored = SkyTimeline.fromJson(steps[index], c.cacheKey)
        c.getTimeline().apply {
            clips.clear()
            clips.addAll(restored.clips)
            effects.forEach { it.removeFromOwner() }
            restored.effects.forEach { e ->
                addEffect(com.yy.skymedia.SkyEffectDescriptor().apply {
                    effectClassName = e.effectClassName
                    params = e.params
                })?.name = e.name
            }
        }
    }
}
