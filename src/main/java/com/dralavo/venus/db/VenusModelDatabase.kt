/*
 * Room database at schema version 2 that holds only venus_model records and exposes them through
 * getModelDao().
 */
package com.dralavo.venus.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [VenusModelRecord::class], version = 2)
abstract class VenusModelDatabase : RoomDatabase() {
    abstract fun getModelDao(): VenusModelDao
}
