/*
 * Callback interface reporting a payment success, or a failure with a code and optional message.
 */
package com.ai.fly.pay

import androidx.annotation.Keep

@Keep
interface PayListener {
    fun onPaySuccess()
    fun onPayFail(code: Int, msg: String?)
}
