/*
 * Turns a lock-screen push message's single picture-text entry into the card list that the page
 * base class shows.
 */
package com.midaza.push.lockscreen.pictext

import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushPageFragment

/** The picture-and-text lock-screen push: one card. */
class ScreenPicTextFragment : ScreenPushPageFragment() {
    /**
     * No entry gives an empty list, and this card has no button text.
     */
    override fun cards(msg: ScreenPushMsg) = listOfNotNull(msg.picTextPushMsg?.let { Card(it.title, it.subTitle, it.coverPic, null, it.action) })

    companion object {
        fun newInstance(msg: ScreenPushMsg) = withMsg(ScreenPicTextFragment(), msg)
    }
}
