package com.ai.fly.base

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ai.fly.base.loading.DefaultLoadingView

/**
 * The app's base screen: window features from [requestActivityFeature], the layout of
 * [getLayoutId], then initView, initData and initListener in that order; a loading indicator.
 */
abstract class BaseActivity : AppCompatActivity() {
    companion object {
        /** Full screen: the status bar is hidden. */
        const val FEATURE_FULLSCREEN = 64

        /** The content is laid out under a translucent status bar. */
        const val FEATURE_TRANSLUCENT_STATUS = 128
    }

    private var loadingView: LoadingView? = null

    /** The content layout; 0 or less sets none. */
    open fun getLayoutId(): Int = 0

    /** Window feature flags, a sum of the FEATURE_ constants. */
    open fun requestActivityFeature(): Int = 0

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initListener() {}

    open fun createLoadingView(): LoadingView = DefaultLoadingView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        val features = requestActivityFeature()
        if (features and FEATURE_FULLSCREEN != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (features and FEATURE_TRANSLUCENT_STATUS != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId > 0) {
            setContentView(layoutId)
        }
        initView(savedInstanceState)
        initData(savedInstanceState)
        initListener()
    }

    fun showLoadingView() {
        val view = loadingView ?: createLoadingView().also { loadingView = it }
        view.show()
    }

    /** The toolbar as the screen's action bar, its up button going back. */
    fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun hideLoadingView() {
        loadingView?.hideLoading()
    }
}
