/*
 * Reads and writes cached native icon rows matched on offer id and unit id, using the query,
 * insert and update helpers of BaseDao. saveOrUpdate calls findByOfferAndUnit first and inserts
 * only when no row matches; otherwise it overwrites the matching row.
 */
package com.alrebex.cache.database.dao

import sdk.core.cache.db.entity.OfferNativeIcon
import sdk.core.storage.sql.BaseDao
import sdk.core.storage.sql.Database
import sdk.core.storage.sql.annotation.ColumnInfo

class NativeIconDao(db: Database) : BaseDao(db) {

    fun findByOfferAndUnit(@ColumnInfo(columnName = "offer_id") pOfferId: String, @ColumnInfo(columnName = "unit_id") pUnitId: String): OfferNativeIcon? {
        // The values are passed offer first, then unit, in the same order as the parameters, and
        // the limit of 1 keeps at most one row.
        val icons: List<OfferNativeIcon> = query(OfferNativeIcon::class.java, { arrayOf(pOfferId, pUnitId) }, null, null, 1)
        if (icons.isNotEmpty()) {
            return icons[0]
        }
        return null
    }

    fun existsByOfferAndUnit(@ColumnInfo(columnName = "offer_id") pOfferId: String, @ColumnInfo(columnName = "unit_id") pUnitId: String): Boolean {
        // This runs the same one-row query as findByOfferAndUnit and reports only whether anything
        // came back.
        return query(OfferNativeIcon::class.java, { arrayOf(pOfferId, pUnitId) }, null, null, 1).isNotEmpty()
    }

    fun findLatestByUnitId(@ColumnInfo(columnName = "unit_id") pUnitId: String): OfferNativeIcon? {
        // newest cached entry first
        val nativeIcons: List<OfferNativeIcon> = query(OfferNativeIcon::class.java, { arrayOf<Any>(pUnitId) }, { arrayOf("=") }, "cache_time DESC", null)
        return if (nativeIcons.isNotEmpty()) nativeIcons[0] else null
    }

    fun saveOrUpdate(pOfferNativeIcon: OfferNativeIcon, @ColumnInfo(columnName = "offer_id") offerId: String = pOfferNativeIcon.offerId
                     , @ColumnInfo(columnName = "unit_id") unitId: String = pOfferNativeIcon.unitId) {
        // The lookup uses the icon's own ids, while the update filter uses the parameters, which
        // default to those same ids.
        val offerNativeIcon = findByOfferAndUnit(pOfferNativeIcon.offerId, pOfferNativeIcon.unitId)
        if (offerNativeIcon == null) {
            insert(pOfferNativeIcon)
        } else  {
            update(pOfferNativeIcon, { arrayOf(offerId, unitId) }, null)
        }
    }
}
