/*
 * Caches splash offers keyed by offer id and unit id, where one pair may match several rows.
 * saveOrUpdate inserts when findAllByOfferAndUnit returns nothing and otherwise updates through
 * the same offer and unit filter.
 */
package com.alrebex.cache.database.dao

import sdk.core.cache.db.entity.OfferSplash
import sdk.core.cache.db.entity.UnitSetting
import sdk.core.storage.sql.BaseDao
import sdk.core.storage.sql.Database
import sdk.core.storage.sql.annotation.ColumnInfo

class SplashDao(db: Database) : BaseDao(db) {

    fun findAllByOfferAndUnit(@ColumnInfo(columnName = "offer_id") offerId: String, @ColumnInfo(columnName = "unit_id") unitId: String): List<OfferSplash> {
        // The query has no limit and no ordering, so it returns every row stored for the pair.
        return query(OfferSplash::class.java, {arrayOf(offerId, unitId)}, null, null, null)
    }

    fun saveOrUpdate(offerSplash: OfferSplash, @ColumnInfo(columnName = "offer_id") offerId: String = offerSplash.offerId, @ColumnInfo(columnName = "unit_id") unitId: String = offerSplash.unitId) {
        val splashImgList: List<OfferSplash> = findAllByOfferAndUnit(offerId, unitId)
        // Any non-empty result leads to an update rather than a second insert for the pair.
        if (splashImgList.isEmpty()) {
            insert(offerSplash)
        } else {
            update(offerSplash, {arrayOf(offerId, unitId)}, null)
        }
    }

    fun deleteByOfferAndUnit(@ColumnInfo(columnName = "offer_id") offerId: String, @ColumnInfo(columnName = "unit_id") unitId: String) {
        delete(OfferSplash::class.java, { arrayOf<Any>(offerId, unitId) }, null)
    }

    fun findLatestByUnitId(setting: UnitSetting, @ColumnInfo(columnName = "unit_id") unitId: String): OfferSplash? {
        // newest cached entry first
        val offContainerS: List<OfferSplash> = query(OfferSplash::class.java, { arrayOf<Any>(unitId) }, null, "cache_time DESC", null)
        if (offContainerS.isNotEmpty()) {
            return offContainerS[0];
        }
        return null;
    }
}
