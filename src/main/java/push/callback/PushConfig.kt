package push.callback

import android.content.Context

/**
 * Every listener, handler and provider here is nullable; only the ids, priority, retryCount and
 * flags are always present.
 */
interface PushConfig {
    /** 应用 ID */
    val appId: Int
    /** 应用 Key */
    val appKey: String?

    val channelId: Int

    val context: Context?
    /** 消息监听 */
    val messageListener: MessageListener?

    /** 日志开关 */
    val isDebug: Boolean

    val priority: Int
    /** 通知处理器 */
    val notificationHandler: NotificationHandler?

    /** 重试次数 */
    val retryCount: Int

    /** 开关 */
    val switches: PushSwitches?

    /** 文件提供者 */
    val fileProvider: FileProvider?

    /** 事件上报 */
    val eventReporter: EventReporter?

    /** 用户画像提供者 */
    val profileProvider: ProfileProvider?

    /** 断网 */
    val isOfflineEnabled: Boolean
    /**
     * Tag 变更提供者
     *
     * @see TagProvider
     */
    val tagProvider: TagProvider?

    /** 设备号*/
    val deviceId: String?

    /** Token 监听器 */
    val tokenListener: PushTokenListener?
}
