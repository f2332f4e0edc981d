/*
 * Declares the sharing contract: activity-result forwarding, WhatsApp share listener registration,
 * and a share list read as a list but saved as a string.
 */
package com.ai.fly.base.service

import android.content.Intent
import androidx.annotation.Keep
import com.ai.fly.base.bean.WhatsAppShareListener

@Keep
interface ShareService {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun registerWhatsAppShareListener(shareListener:WhatsAppShareListener?)

    fun unRegisterWhatsAppShareListener(shareListener:WhatsAppShareListener?)

    fun getShareList(shareList: MutableList<String>?): MutableList<String>

    fun saveShareList(shareList: String?)

}
