package com.cydelor.iaa.sdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cydelor.iaa.sdk.common.IaaInitializer

/**
 * The IAA database (SQLite, file iaa_events.db): the stored app events and, when MMKV cannot be
 * used, the IAA preferences.
 */
class IaaDataBase private constructor(context: Context) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    private val eventDao by lazy { EventDao(writableDatabase) }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${EventDao.TABLE} (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_name TEXT NOT NULL, params TEXT, time INTEGER NOT NULL)"
        )
        db.execSQL("CREATE INDEX index_event_name ON ${EventDao.TABLE} (event_name)")
        db.execSQL("CREATE TABLE $PREFERENCE_TABLE (pref_key TEXT PRIMARY KEY, pref_value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun eventDao(): EventDao = eventDao

    companion object {
        private const val NAME = "iaa_events.db"
        private const val VERSION = 1
        internal const val PREFERENCE_TABLE = "preference"

        @Volatile
        private var instance: IaaDataBase? = null

        /** The one database of the process, opened on the IAA sdk's application context. */
        fun getInstance(): IaaDataBase =
            instance ?: synchronized(this) {
                instance ?: IaaDataBase(IaaInitializer.getAppContext()).also { instance = it }
            }
    }
}
