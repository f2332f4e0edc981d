package com.ai.fly.pay.inapp.widget

import android.os.CountDownTimer
import log.Logger

/**
 * Logs under host.tag and forwards each tick and the finish to the host listener. host must be set
 * before the timer starts.
 */
class PayCountDownTimer : CountDownTimer {

    lateinit var host: DialogTimerHolder

    protected constructor() : super(0L, 0L)

    override fun onFinish() {
        Logger.debug(host.tag,
                "countDownTimer onFinish")
        host.listener?.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        Logger.debug(host.tag,
                "countDownTimer millisUntilFinished:$millisUntilFinished")
        host.listener?.onTick()
    }
}
