/*
 * Presents one PushConfig object whose properties read through to a replaceable delegate on each
 * access, with nothing cached, so replacing the delegate changes every later read. With no
 * delegate, nullable properties read null, numeric ones 0 and Boolean ones false. Assigning the
 * delegate also pushes its context into RuntimeContext.
 */
package app.runtime

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import push.callback.EventReporter
import push.callback.FileProvider
import push.callback.MessageListener
import push.callback.NotificationHandler
import push.callback.ProfileProvider
import push.callback.PushConfig
import push.callback.PushSwitches
import push.callback.PushTokenListener
import push.callback.TagProvider

object RuntimeConfigHolder : PushConfig {
    /** The holder itself, as the push code reads it. */
    val instance get() = this

    /**
     * Replacing the delegate does not release or notify the previous one; readers simply see the
     * new values from then on.
     */
    var delegate: PushConfig? = null
        set(config) {
            // RuntimeContext gets the new context before the delegate changes; passing null clears
            // the delegate and the runtime context.
            RuntimeContext.setContext(config?.context)
            field = config
        }

    override val context: Context? get() = delegate?.context
    override val appKey: String? get() = delegate?.appKey
    /**
     * appId, retryCount, priority and channelId fall back to 0 without a delegate, so a real 0
     * from the delegate looks the same.
     */
    override val appId: Int get() = delegate?.appId ?: 0
    override val profileProvider: ProfileProvider? get() = delegate?.profileProvider
    override val tagProvider: TagProvider? get() = delegate?.tagProvider
    override val fileProvider: FileProvider? get() = delegate?.fileProvider
    override val switches: PushSwitches? get() = delegate?.switches
    override val tokenListener: PushTokenListener? get() = delegate?.tokenListener
    override val eventReporter: EventReporter? get() = delegate?.eventReporter
    override val deviceId: String? get() = delegate?.deviceId
    /**
     * Without a delegate, this and isDebug read false.
     */
    override val isOfflineEnabled: Boolean get() = delegate?.isOfflineEnabled ?: false
    override val retryCount: Int get() = delegate?.retryCount ?: 0
    override val priority: Int get() = delegate?.priority ?: 0
    override val channelId: Int get() = delegate?.channelId ?: 0
    override val notificationHandler: NotificationHandler? get() = delegate?.notificationHandler
    override val messageListener: MessageListener? get() = delegate?.messageListener
    override val isDebug: Boolean get() = delegate?.isDebug ?: false
}
