/*
 * Supplies the PayService axis point; each buildAxisPoint call returns a new PayServiceImpl.
 */
package com.ai.fly.pay

import com.ai.fly.pay.inapp.PayServiceImpl

import tv.athena.core.axis.AxisProvider

class `PayService$$AxisBinder` : AxisProvider<PayService> {

    override fun buildAxisPoint(clazz: Class<PayService>)
            : PayService {
        return PayServiceImpl()
    }
}
