package app.lifecycle

import android.app.Activity

/** One startup task run on the app's first activity; it calls the listener to let the next one run. */
interface ActivityHandler {
    fun handle(activity: Activity?, listener: ActivityListener)
}
