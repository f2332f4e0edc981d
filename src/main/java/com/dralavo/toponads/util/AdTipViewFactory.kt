/*
 * Inflates the ad tip layout into a view with no parent, or returns null when no context is given.
 */
package com.dralavo.toponads.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.dralavo.overseaads.R

object AdTipViewFactory {
    @SuppressLint("InflateParams")
    fun createView(context: Context?) =
        if (context == null) null
        else LayoutInflater.from(context).inflate(R.layout.view_ad_tip, null)
}
