/*
 * Lets bridge code reach the host Activity and report integer statuses.
 */
package app.jsbridge

import android.app.Activity

interface JsHost {
    fun getActivity(): Activity

    fun notifyStatus(status: Int)
}
