/*
 * Token callback handed to YYPush initialization that ignores both success and failure.
 */
package com.midaza.push

import com.yy.pushsvc.YYPush.IYYPushTokenCallback

internal class NoOpTokenCallback : IYYPushTokenCallback {
    override fun onSuccess(token: String?) {
    }

    override fun onFailed(code: Int) {
    }
}
