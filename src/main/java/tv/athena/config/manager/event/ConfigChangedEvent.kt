/*
 * A Sly message naming the keys that changed under one BSS code; hadChanged needs both the code
 * and the key to match.
 */
package tv.athena.config.manager.event

import android.text.TextUtils
import tv.athena.core.sly.SlyMessage

/**
 * 配置有更新的消息
 */
class ConfigChangedEvent(
    var bssCode: String,
    var keys: List<String>
) : SlyMessage {
    fun hadChanged(changeBssCode: String, key: String): Boolean = TextUtils.equals(changeBssCode, bssCode) && keys.contains(key)
}
