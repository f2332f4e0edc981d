/*
 * Adds the nullable zipUrlBackUp text column to venus_model when Room upgrades the schema from
 * version 1 to 2.
 */
package com.dralavo.venus.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE venus_model ADD zipUrlBackUp TEXT NULL DEFAULT \"\"")
    }
}
