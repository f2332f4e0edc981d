/*
 * Keeps interstitial offers per ad unit and offer id. saveInterstitial calls findInterstitial
 * first, then updates the matching row or inserts a new one. findInterstitialByUnit returns the
 * first row for a unit alone, and deleteInterstitial removes a row by unit and offer.
 */
package com.alrebex.cache.database.dao

import sdk.core.ad.model.entity.Interstitial
import sdk.core.storage.database.BaseDao
import sdk.core.storage.database.Database
import sdk.core.storage.database.annotation.ColumnInfo

class InterstitialDao(db: Database): BaseDao(db) {

    fun saveInterstitial(inter: Interstitial,
                        @ColumnInfo(columnName = "unit_id") unitId: String = inter.unitId,
                        @ColumnInfo(columnName = "offer_id") offerId: String = inter.offerId){
        // The lookup uses the interstitial's own unit and offer ids, while the update is keyed by
        // the parameters, which default to those same ids.
        val old = findInterstitial(inter)
        if(old != null) {
            update(inter, { arrayOf(unitId, offerId) }, null)
        }else{
            insert(inter)
        }
    }

    fun findInterstitial(offer: Interstitial,
                    @ColumnInfo(columnName = "unit_id") unitId: String = offer.unitId,
                    @ColumnInfo(columnName = "offer_id") offerId: String = offer.offerId): Interstitial? {
        val insertInter = query(Interstitial::class.java,{arrayOf(unitId,offerId)}, null, null, 1)
        return if(insertInter.isNotEmpty()) {
            insertInter[0]
        } else {
            null
        }
    }

    fun findInterstitialByUnit(@ColumnInfo(columnName = "unit_id") unitId: String?): Interstitial? {
        // A null unit id returns null straight away, before any query is built.
        if(unitId == null) return null
        val interstitial = query(Interstitial::class.java,{arrayOf(unitId)}, null, null, 1)
        return if(interstitial.isNotEmpty()) {
            interstitial[0]
        }  else {
            null
        }
    }

    fun deleteInterstitial(@ColumnInfo(columnName = "unit_id") unitId: String,
                            @ColumnInfo(columnName = "offer_id") offerId: String) {
        // Both ids are passed in unit-then-offer order, the same order as the annotated
        // parameters.
        delete(Interstitial::class.java,{ arrayOf(unitId, offerId) }, null)
    }

}
