/*
 * Stores and looks up offer banners keyed by the pair of offer id and unit id, on top of the
 * BaseDao helpers. saveBanner asks findBanner whether a row already exists and then either inserts
 * or updates it. hasBanner answers the same question from a count instead of loading the row.
 */
package com.alrebex.cache.database.dao

import sdk.core.ad.model.entity.OfferBanner
import sdk.core.storage.database.BaseDao
import sdk.core.storage.database.Database
import sdk.core.storage.database.annotation.ColumnInfo

class BannerDao(db: Database): BaseDao(db) {

    fun saveBanner(pOfferBanner: OfferBanner,
                        @ColumnInfo(columnName = "offer_id") offerId: String = pOfferBanner.offerId,
                        @ColumnInfo(columnName = "unit_id") unitId: String = pOfferBanner.unitId){
        // Existence is checked with the banner's own ids, so a banner already stored under the
        // same offer and unit is rewritten rather than added a second time.
        val old = findBanner(pOfferBanner.offerId,pOfferBanner.unitId)
        if(old == null) {
            insert(pOfferBanner)
        }else{
            update(pOfferBanner,{ arrayOf(offerId, unitId) }, null)
        }
    }

    fun hasBanner(@ColumnInfo(columnName = "offer_id") pOfferId: String,
                          @ColumnInfo(columnName = "unit_id") pUnitId: String): Boolean {
        // Any count above zero means present; zero or a negative result gives false.
        return execute(OfferBanner::class.java,{ arrayOf(pOfferId, pUnitId)}, null) > 0
    }

    fun findBanner(@ColumnInfo(columnName = "offer_id") pOfferId: String,
                        @ColumnInfo(columnName = "unit_id") pUnitId: String): OfferBanner? {
        val result = query(OfferBanner::class.java,{ arrayOf(pOfferId, pUnitId)}, null, null, 1)
        return if(result.isNotEmpty()) {
            result[0]
        }else {
            null
        }
    }

}
