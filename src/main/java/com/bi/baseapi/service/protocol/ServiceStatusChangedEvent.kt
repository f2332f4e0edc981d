/*
 * Carries a protocol service status change, holding the previous and current status values, as a
 * SlyMessage event.
 */
package com.bi.baseapi.service.protocol

import tv.athena.core.sly.SlyMessage

data class ServiceStatusChangedEvent(
    @IProtocolService.Status val preStatus: Int,
    @IProtocolService.Status val curStatus: Int
) : SlyMessage
