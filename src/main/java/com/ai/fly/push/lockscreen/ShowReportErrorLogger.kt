/*
 * RxJava error consumer that logs a fixed message, ignoring the throwable, when a show-status
 * report fails.
 */
package com.ai.fly.push.lockscreen

import io.reactivex.functions.Consumer

import lib.common.log.DebugLog

object ShowReportErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        DebugLog.error("whs 上报推送消息状态失败")
    }
}
