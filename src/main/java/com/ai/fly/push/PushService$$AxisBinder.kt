/*
 * Supplies a new PushServiceImpl whenever Axis asks for a PushService implementation.
 */
package com.ai.fly.push

import lib.app.core.push.PushServiceImpl
import tv.athena.core.axis.AxisProvider

class `PushService$$AxisBinder` : AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }
}
