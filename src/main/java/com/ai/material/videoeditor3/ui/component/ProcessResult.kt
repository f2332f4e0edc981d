package com.ai.material.videoeditor3.ui.component

/** Lets the user retry a task that failed. */
interface ProcessResult {
    fun onRetry()
}
