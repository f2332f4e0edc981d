/*
 * Maps each video of a lock-screen push message to one card for the page base class to show.
 */
package com.midaza.push.lockscreen.video

import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushPageFragment

/** The video lock-screen push: a card for each video. */
class ScreenVideoFragment : ScreenPushPageFragment() {
    /**
     * A null video list gives no cards.
     */
    override fun cards(msg: ScreenPushMsg) = msg.videoPushMsgList.orEmpty().map { Card(it.title, it.subTitle, it.coverPic, it.btnText, it.action) }

    companion object {
        fun newInstance(msg: ScreenPushMsg) = withMsg(ScreenVideoFragment(), msg)
    }
}
