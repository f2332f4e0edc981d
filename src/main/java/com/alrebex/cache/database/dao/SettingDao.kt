/*
 * Loads and saves per-unit settings keyed by unit id. getOrCreateByUnitId and getDefaultSetting
 * always return a setting, building an unsaved one when none is stored, and saveOrUpdate uses
 * findByUnitId to choose between insert and update.
 */
package com.alrebex.cache.database.dao

import sdk.core.cache.db.entity.UnitSetting
import sdk.core.storage.sql.BaseDao
import sdk.core.storage.sql.Database
import sdk.core.storage.sql.annotation.ColumnInfo

class SettingDao(db: Database) : BaseDao(db) {

    fun findByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String): UnitSetting? {
        val settings: List<UnitSetting> = query(UnitSetting::class.java, { arrayOf(unitId) }, null, null, 1)
        if (settings.isNotEmpty()) {
            return settings[0];
        }
        return null;
    }

    fun getOrCreateByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String): UnitSetting {
        // This query has no limit, but when several rows match only the first one is returned.
        val settings: List<UnitSetting> = query(UnitSetting::class.java, { arrayOf(unitId) }, null, null, null);
        if (settings.isNotEmpty()) {
            return settings[0];
        } else {
            // The new setting is not written to the database; it is stored only if a caller later
            // passes it to saveOrUpdate.
            val setting = UnitSetting();
            setting.unitId = unitId;
            return setting;
        }
    }

    fun findAll(): List<UnitSetting> {
        return query(UnitSetting::class.java, null, null, null, null);
    }

    fun getDefaultSetting(defaultAdType: String): UnitSetting {
        // The default ad type is used as the unit id, so default settings are looked up in the
        // same table as regular units.
        return getOrCreateByUnitId(defaultAdType)
}

    fun saveOrUpdate(setting: UnitSetting, @ColumnInfo(columnName = "unit_id") unitId: String = setting.unitId) {
        val storedSetting: UnitSetting? = findByUnitId(unitId);
        if (storedSetting == null) {
            insert(setting);
        } else {
            update(setting, { arrayOf<Any>(unitId) }, null);
        }
    }
}
