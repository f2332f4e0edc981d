/*
 * Supplies a new GpAdServiceImpl whenever the axis framework requests a GpAdService.
 */
package com.dralavo.overseaads.service

import f.p.s.i.d.GpAdServiceImpl

import tv.athena.core.axis.AxisProvider

class `GpAdService$$AxisBinder` : AxisProvider<GpAdService> {
    override fun buildAxisPoint(serviceClass: Class<GpAdService>): GpAdService {
        return GpAdServiceImpl()
    }
}
