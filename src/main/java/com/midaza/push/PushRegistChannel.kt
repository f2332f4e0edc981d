/*
 * Register channel given to YYPush that only logs each token registration event together with its
 * token.
 */
package com.midaza.push

import com.yy.pushsvc.IRegistChannel
import logging.info

class PushRegistChannel : IRegistChannel {
    private val TAG: String = "PushRegistChannel"

    override fun onRegToken(event: String?, token: String?) {
        info(TAG, "type:$event token:$token")
    }
}
