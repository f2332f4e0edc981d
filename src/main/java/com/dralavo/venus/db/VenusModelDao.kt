/*
 * Room DAO for venus_model that reads the whole table and inserts, deletes or updates one record
 * at a time; insert overwrites any existing row that has the same type key.
 */
package com.dralavo.venus.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VenusModelDao {

    @Query("SELECT * FROM VENUS_MODEL")
    fun getAll(): List<VenusModelRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: VenusModelRecord)

    @Delete
    fun delete(model: VenusModelRecord)

    @Update
    fun update(model: VenusModelRecord)
}
