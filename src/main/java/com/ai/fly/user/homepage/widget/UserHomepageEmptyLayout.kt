package com.ai.fly.user.homepage.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.user.R

/** The empty state of a user's video list: a tip, and on the viewer's own video or customized tab a button to make one. */
class UserHomepageEmptyLayout(context: Context?) : LinearLayout(context!!) {

    interface OnBtnGoClickListener {
        /** type is the tab: 0 videos, 1 customized. */
        fun onClick(type: Int)
    }

    private var tab = 0
    private var listener: OnBtnGoClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_homepage_empty_layout, this, true)
        findViewById<View>(R.id.mEmptyBtnGo).setOnClickListener { listener?.onClick(tab) }
    }

    fun setTab(tab: Int, isSelf: Boolean) {
        this.tab = tab
        findViewById<View>(R.id.mEmptyBtnGo).visibility = if (isSelf && tab != 2) View.VISIBLE else View.GONE
    }

    fun setOnBtnGoClickListener(listener: OnBtnGoClickListener?) {
        this.listener = listener
    }
}
