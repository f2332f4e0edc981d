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

/**
 * Forwards every PushConfig query to the delegate; with no delegate, objects are null, numbers
 * zero and flags false.
 */
object RuntimeConfigHolder : PushConfig {
    private var delegate: PushConfig? = null

    override fun getContext(): Context? = delegate?.getContext()
    override fun getAppKey(): String? = delegate?.getAppKey()
    override fun getAppId(): Int = delegate?.getAppId() ?: 0
    override fun getProfileProvider(): ProfileProvider? = delegate?.getProfileProvider()
    override fun getTagProvider(): TagProvider? = delegate?.getTagProvider()
    override fun getFileProvider(): FileProvider? = delegate?.getFileProvider()
    override fun getSwitches(): PushSwitches? = delegate?.getSwitches()
    override fun getTokenListener(): PushTokenListener? = delegate?.getTokenListener()
    override fun getEventReporter(): EventReporter? = delegate?.getEventReporter()
    override fun getDeviceId(): String? = delegate?.getDeviceId()
    override fun isOfflineEnabled(): Boolean = delegate?.isOfflineEnabled() ?: false
    override fun getRetryCount(): Int = delegate?.getRetryCount() ?: 0
    override fun getPriority(): Int = delegate?.getPriority() ?: 0
    override fun getChannelId(): Int = delegate?.getChannelId() ?: 0
    override fun getNotificationHandler(): NotificationHandler? = delegate?.getNotificationHandler()
    override fun getMessageListener(): MessageListener? = delegate?.getMessageListener()
    override fun isDebug(): Boolean = delegate?.isDebug() ?: false

    fun setDelegate(config: PushConfig?) {
        // RuntimeContext gets the new context before the delegate changes; passing null clears the
        // delegate and hands null to RuntimeContext.g.
        RuntimeContext.g(config?.getContext())
        this.delegate = config
    }
}
