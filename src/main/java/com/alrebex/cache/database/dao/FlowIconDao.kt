/*
 * Persists flow icons and picks the freshest usable one for an ad unit. replaceFlowIcon inserts
 * the icon and then reads it back by unit, offer and cache time. queryFlowIcon filters with a
 * per-column operator array and sorts newest first.
 */
package com.alrebex.cache.database.dao

import sdk.core.ad.model.entity.FlowIcon
import sdk.core.ad.model.entity.UnitSetting
import sdk.core.storage.database.BaseDao
import sdk.core.storage.database.Database
import sdk.core.storage.database.annotation.ColumnInfo

class FlowIconDao(db: Database): BaseDao(db) {

    fun replaceFlowIcon(offerFlowIcon: FlowIcon,
                    @ColumnInfo(columnName = "unit_id") unitId: String = offerFlowIcon.unitId,
                    @ColumnInfo(columnName = "offer_id") offerId: String = offerFlowIcon.offerId,
                    @ColumnInfo(columnName = "cache_time") cacheTime: Long = offerFlowIcon.cacheTime): FlowIcon {
        insert(offerFlowIcon)
        // Reading back by the same three values yields the stored row; if nothing matches, the
        // icon that was passed in is returned unchanged.
        val insertFlowIcon = query(FlowIcon::class.java,{arrayOf(unitId,offerId,cacheTime)}, null, null, 1)
        return if(insertFlowIcon.isNotEmpty()) {
            insertFlowIcon[0]
        }  else {
            offerFlowIcon
        }
    }

    /**
     * The default cutoff treats setting.cacheTime as seconds. With 300, the cutoff is now minus
     * 300000 ms, so only icons cached in the last five minutes pass. The default click count of 1
     * keeps only rows whose click_counts is below 1.
     */
    fun queryFlowIcon(setting: UnitSetting,
                      @ColumnInfo(columnName = "unit_id") unitId: String,
                      @ColumnInfo(columnName = "cache_time") cacheTime: Long = System.currentTimeMillis() - setting.cacheTime * 1000,
                      @ColumnInfo(columnName = "click_counts") clickCount: Int = 1): FlowIcon? {
        // unit_id equal, cache_time newer than the limit, click_counts below the given count
        val flowIcon = query(FlowIcon::class.java, {
            arrayOf(unitId, cacheTime, clickCount)
        }, { arrayOf("=",">","<") }, "cache_time DESC", 1)
        return if(flowIcon.isNotEmpty()) {
            flowIcon[0]
        } else {
            null
        }
    }

    fun deleteFlowIcon(offerFlowIcon: FlowIcon,
                       @ColumnInfo(columnName = "id") id: Int = offerFlowIcon.id) {
        update(offerFlowIcon, { arrayOf(id) }, null)
    }

}
