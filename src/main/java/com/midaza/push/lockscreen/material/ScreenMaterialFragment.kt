package com.midaza.push.lockscreen.material

import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushPageFragment

/** The template (material) lock-screen push: a card for each template. */
class ScreenMaterialFragment : ScreenPushPageFragment() {
    override fun cards(msg: ScreenPushMsg) = msg.materialPushMsgList.orEmpty().map { Card(it.title, it.subTitle, it.coverPic, it.btnText, it.action) }

    companion object {
        fun newInstance(msg: ScreenPushMsg) = withMsg(ScreenMaterialFragment(), msg)
    }
}
