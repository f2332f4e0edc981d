package tv.athena.config.manager.event

import tv.athena.core.sly.SlyMessage

/**
 * 这是更新BSS平台配置的消息
 */
class RefreshConfigEvent : SlyMessage
