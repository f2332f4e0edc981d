/*
 * Caches reward video offers keyed by unit id and offer id. It provides lookup and delete, plus an
 * upsert that chooses between insert and update based on findByUnitAndOffer.
 */
package com.alrebex.cache.database.dao

import sdk.core.cache.db.entity.AdOffer
import sdk.core.storage.sql.BaseDao
import sdk.core.storage.sql.Database
import sdk.core.storage.sql.annotation.ColumnInfo

class RewardVideoDao(db: Database) : BaseDao(db) {

    /**
     * The unit and offer ids default to the offer's own fields, so callers can pass just the
     * offer; the values are passed unit first, then offer.
     */
    fun findByUnitAndOffer(offer: AdOffer, @ColumnInfo(columnName = "unit_id") unitId: String = offer.unitId, @ColumnInfo(columnName = "offer_id") offerId: String = offer.offerId): AdOffer? {
        val offers: List<AdOffer> = query(AdOffer::class.java, { arrayOf(unitId, offerId) }, null, null, 1)
        if (offers.isNotEmpty()) {
            return offers[0]
        }
        return null
    }

    fun findByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String?): AdOffer? {
        // A null unit id returns null without running a query.
        if (unitId == null) {
            return null
        }
        val offers: List<AdOffer> = query(AdOffer::class.java, { arrayOf<Any>(unitId) }, null, null, 1)
        if (offers.isNotEmpty()) {
            return offers[0]
        }
        return null
    }

    fun deleteByUnitAndOffer(@ColumnInfo(columnName = "unit_id") unitId: String, @ColumnInfo(columnName = "offer_id") offerId: String) {
        delete(AdOffer::class.java, { arrayOf(unitId, offerId) }, null);
    }

    fun saveOrUpdate(video: AdOffer, @ColumnInfo(columnName = "unit_id") unitId: String = video.unitId,
                     @ColumnInfo(columnName = "offer_id") offerId: String = video.offerId) {
        // Existence is checked with the video's own ids, while the update filter uses the
        // parameters, which default to those ids.
        val exists: AdOffer? = findByUnitAndOffer(video)
        if (exists != null) {
            update(video, { arrayOf(unitId, offerId) }, null)
        } else {
            insert(video)
        }
    }
}
