package app.lifecycle

import android.app.Activity

/** Told when a startup task is done, with the activity for the next task. */
fun interface ActivityListener {
    fun onActivity(activity: Activity?)
}
