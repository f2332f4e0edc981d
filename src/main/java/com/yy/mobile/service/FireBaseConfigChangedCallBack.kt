/*
 * Callback that receives the key whose configuration value changed.
 */
package com.yy.mobile.service

import androidx.annotation.Keep

@Keep
interface FireBaseConfigChangedCallBack {
    fun keyChanged(key: String)
}
