package com.dralavo.templatemaker.export

/** What an export tells, on the main thread: its progress (0..1), its result, or its failure. */
interface ExportVideoCallback<T> {
    fun onProgress(progress: Float)
    fun onSuccess(result: T)
    fun onFailure(code: Int, message: String?)
}
