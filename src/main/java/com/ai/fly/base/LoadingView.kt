package com.ai.fly.base

/** A loading indicator over a screen: attached once, then shown and hidden. */
interface LoadingView {
    fun attachLoading()

    fun show()

    fun hideLoading()

    fun hide() = hideLoading()
}
