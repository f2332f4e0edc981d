package com.ai.fly.push.processor

import com.yy.pushsvc.BaseMsgArriveCallback

/** A processor with the push core's default (logging) handling of every delivery. */
abstract class BasePushMsgProcessor : BaseMsgArriveCallback(), PushMsgProcessor
