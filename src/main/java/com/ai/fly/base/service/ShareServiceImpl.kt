/*
 * Keeps the share targets in most-recent-first order, stored as one comma-joined preference
 * string. saveShareList moves a known target to the front of that string. getShareList sorts a
 * list by each entry's place in the string. Listener registration adds listeners to an
 * insertion-ordered set and removes them from it.
 */
package com.ai.fly.base.service

import android.content.Intent
import com.ai.fly.base.bean.WhatsAppShareListener
import com.dralavo.commonutil.util.PrefsUtil
import tv.athena.annotation.ServiceRegister

/** The share targets of the result screens, the ones the user shared to last first (kept in the preferences). */
@ServiceRegister(serviceInterface = ShareService::class)
class ShareServiceImpl : ShareService {
    private val listeners = LinkedHashSet<WhatsAppShareListener>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun registerWhatsAppShareListener(shareListener: WhatsAppShareListener?) {
        shareListener?.let { listeners.add(it) }
    }

    override fun unRegisterWhatsAppShareListener(shareListener: WhatsAppShareListener?) {
        listeners.remove(shareListener)
    }

    /** The given targets (else all), ordered by the last use. */
    override fun getShareList(shareList: MutableList<String>?): MutableList<String> {
        val recent = recent()
        // Targets that were never saved sort last and keep their given order, since sortedBy is
        // stable. For example, with recent Instagram,Facebook the full list becomes Instagram,
        // Facebook, WhatsApp, Messenger, Tiktok, Other.
        return (shareList ?: TARGETS.toMutableList()).sortedBy { recent.indexOf(it).let { i -> if (i < 0) Int.MAX_VALUE else i } }.toMutableList()
    }

    override fun saveShareList(shareList: String?) {
        // Null and unknown names return here, so the !! below cannot fail and no stray commas
        // enter the stored string.
        if (shareList !in TARGETS) return
        PrefsUtil.putString(KEY, (listOf(shareList!!) + recent().filter { it != shareList }).joinToString(","))
    }

    /**
     * An empty stored string splits into one empty piece, and the filter drops it.
     */
    private fun recent() = PrefsUtil.getString(KEY).split(",").filter { it.isNotEmpty() }

    companion object {
        private const val KEY = "share_recent_targets"
        private val TARGETS = listOf("Facebook", "WhatsApp", "Instagram", "Messenger", "Tiktok", "Other")
    }
}
