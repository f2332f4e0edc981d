package com.dralavo.davinci

import android.app.Activity

/**
 * activity helper
 *
 */
interface ActivityHelper {

    fun attach(activity: Activity)

    fun detach(activity: Activity)

    fun release(activity: Activity)

    /**
     * execute a callback with the given activity
     *
     * @param activity the activity
     * @param callback the callback
     */
    fun executeWithCallback(activity: Activity, callback: () -> Unit)
}
