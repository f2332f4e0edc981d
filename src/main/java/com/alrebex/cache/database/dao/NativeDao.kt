/*
 * Adds native offers and checks for them by unique id. Unlike the banner and interstitial savers,
 * insertNative inserts without first looking for an existing row.
 */
package com.alrebex.cache.database.dao

import sdk.core.ad.model.entity.NativeOffer
import sdk.core.storage.database.BaseDao
import sdk.core.storage.database.Database
import sdk.core.storage.database.annotation.ColumnInfo

class NativeDao(db: Database): BaseDao(db) {

    fun insertNative(pOfferNative: NativeOffer,
                     @ColumnInfo(columnName = "offer_id") offerId: String = pOfferNative.offerId,
                     @ColumnInfo(columnName = "unit_id") unitId: String = pOfferNative.unitId){
        insert(pOfferNative)
    }

    fun hasNative(@ColumnInfo(columnName = "unique_id") pUniqueId: String): Boolean {
        // The offer counts as present only when the returned count is above zero.
        return execute(NativeOffer::class.java,{ arrayOf(pUniqueId)}, null) > 0
    }

}
