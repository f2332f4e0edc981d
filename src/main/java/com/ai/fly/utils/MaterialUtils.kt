package com.ai.fly.utils

import adservice.AdServiceFactory
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.PrefsUtil

/**
 * The ad locks of a material (its bi_required: 1 an ad lock, as on the photo editor's items; 3 an ad
 * lock with its own ad) and their unlock, kept in the reward list ("biId&expirySeconds") that the
 * input gate reads.
 */
object MaterialUtils {
    private const val AD_LOCK = 1
    private const val LOCK_MORE = 3

    /** Only a live ad service can unlock it. */
    fun isAdUnlockEnabled(material: MaterialItem?) = material != null && AdServiceFactory.getInstance().adService != null

    fun isAdUnlockMaterial(material: MaterialItem?) = material?.biRequired == AD_LOCK || isLockMoreMaterial(material)

    fun isLockMoreMaterial(material: MaterialItem?) = material?.biRequired == LOCK_MORE

    /** Unlocked for a day (the reward list counts in days). */
    fun unlockMaterial(material: MaterialItem?) {
        val id = material?.biId ?: return
        val list = PrefsUtil.getString(R.string.pre_key_reward_material_string, "")
        PrefsUtil.putString(R.string.pre_key_reward_material_string, "$list,$id&${System.currentTimeMillis() / 1000 + 24 * 3600}")
    }
}
