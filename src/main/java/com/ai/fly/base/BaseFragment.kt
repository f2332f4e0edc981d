/*
 * Gives subclasses a fixed setup order and a loading indicator that is built only when first
 * needed. onCreateView inflates the layout from getRootLayoutId when that id is positive.
 * onViewCreated then calls initView, initData and initListener, in that order. showLoadingView
 * builds the indicator through createLoadingView on its first call. onDestroyView hides the
 * indicator and drops it, so the next view builds a new one.
 */
package com.ai.fly.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ai.fly.base.loading.DefaultLoadingView

/**
 * The app's base page: inflates [getRootLayoutId], then runs initView, initData and initListener
 * once its view exists; a loading indicator over the host activity.
 */
abstract class BaseFragment : Fragment() {
    private var loadingView: LoadingView? = null

    /**
     * 0 or less means this page has no layout of its own, and onCreateView falls back to the
     * Fragment default.
     */
    open fun getRootLayoutId(): Int = 0

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun initListener() {}

    /**
     * requireActivity throws when the fragment is not attached, so showLoadingView must be called
     * only while the fragment is attached.
     */
    open fun createLoadingView(): LoadingView = DefaultLoadingView(requireActivity())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getRootLayoutId()
        return if (layoutId > 0) inflater.inflate(layoutId, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initData()
        initListener()
    }

    fun showLoadingView() {
        // The indicator is built once and then reused until onDestroyView clears it.
        val view = loadingView ?: createLoadingView().also { loadingView = it }
        view.show()
    }

    fun hideLoadingView() {
        loadingView?.hideLoading()
    }

    override fun onDestroyView() {
        // Hides the indicator before dropping it, because the default indicator sits over the host
        // activity rather than inside this view.
        loadingView?.hideLoading()
        loadingView = null
        super.onDestroyView()
    }
}
