package support

import android.net.Uri

/** The tag that an action URL of a push carries ("action_tag=push"). */
object PushActionUtil {
    private const val TAG_KEY = "action_tag"
    private const val PUSH_TAG = "push"

    fun hasPushTag(action: String): Boolean = extractTag(action) == PUSH_TAG

    /** The action's tag, else "". */
    fun extractTag(action: String?): String {
        if (action.isNullOrEmpty()) return ""
        return try {
            Uri.parse(action).getQueryParameter(TAG_KEY) ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
