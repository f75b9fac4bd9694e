package com.cydelor.base.other

import androidx.room.RoomDatabase

/**
 * The app's Room database (private_gallery_resource, schema version 2); Room's builder makes its
 * AppDataBase_Impl.
 */
abstract class AppDataBase : RoomDatabase() {

    /** Deletes every row of the database's one table, private_gallery_resource. */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        runInTransaction { db.execSQL("DELETE FROM `private_gallery_resource`") }
    }
}
