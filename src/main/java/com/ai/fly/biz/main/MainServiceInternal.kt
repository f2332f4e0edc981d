package com.ai.fly.biz.main

import com.ai.fly.base.wup.VF.LaunchRsp
import io.reactivex.Observable

/** The main screen's server calls. */
interface MainServiceInternal {
    /** Reports the app's launch; the answer carries the server's country for the user. */
    fun doLaunch(simOperator: String?): Observable<LaunchRsp>
}
