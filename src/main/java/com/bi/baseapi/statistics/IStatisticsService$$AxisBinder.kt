/*
 * Supplies IStatisticsService to the Axis lookup by building a new StatisticsServiceImpl on each
 * buildAxisPoint call; the class argument is not used.
 */
package com.bi.baseapi.statistics

import statistics.StatisticsServiceImpl
import tv.athena.core.axis.AxisProvider

class `IStatisticsService$$AxisBinder` : AxisProvider<IStatisticsService> {
    override fun buildAxisPoint(clazz: Class<IStatisticsService>): IStatisticsService {
        return StatisticsServiceImpl()
    }
}
