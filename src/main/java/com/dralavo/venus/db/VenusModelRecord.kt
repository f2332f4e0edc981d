/*
 * Room entity for one venus_model row, keyed by type, so each type has at most one record;
 * fileList and zipUrlBackUp may be null, and the latter column is added by MIGRATION_1_2.
 */
package com.dralavo.venus.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "venus_model")
data class VenusModelRecord(
    @PrimaryKey
    @ColumnInfo(name = "type")
    val type: String,

    @ColumnInfo(name = "zipUrl")
    val zipUrl: String,

    @ColumnInfo(name = "md5")
    val md5: String,

    @ColumnInfo(name = "version")
    val version: String,

    @ColumnInfo(name = "fileList")
    val fileList: String? = null,

    @ColumnInfo(name = "zipUrlBackUp")
    val zipUrlBackUp: String? = null
)
