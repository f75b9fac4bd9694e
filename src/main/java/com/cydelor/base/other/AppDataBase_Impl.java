/*
 * Connects the app database to the SQLite layer for a single table, private_gallery_resource, at
 * schema version 2. createOpenHelper supplies the callbacks the open helper runs. They create the
 * table and record the schema identity hash on creation, drop it on destructive migration, and
 * validate the live table against the expected columns. createInvalidationTracker watches that
 * table so observers hear about its changes. The remaining overrides report no auto-migrations and
 * list the converters the gallery DAO needs.
 */
package com.cydelor.base.other;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cydelor.base.bean.PrivateGalleryDao;
import com.cydelor.base.bean.PrivateGalleryDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only this table is tracked; with no shadow tables or views, changes elsewhere produce no
    // notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "private_gallery_resource");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version this helper expects, and the two strings after the delegate are the
    // identity hash and legacy hash it checks against.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // resourcePath is the primary key, so two rows cannot share a path; every column is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_gallery_resource` (`resourcePath` TEXT NOT NULL, `saveTime` INTEGER NOT NULL, `fileCreateTime` INTEGER NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`resourcePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps the identity hash in a single row with fixed id 42; INSERT OR REPLACE overwrites
        // any earlier hash instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '552d44976f11ce05461ae4a99d0f31b1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when existing data is discarded; registered callbacks are told afterwards through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `private_gallery_resource`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // queries and observers started inside onOpen already work.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migrations change tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 only for
        // resourcePath, 0 for the rest), default value and created-from source.
        final HashMap<String, TableInfo.Column> _columnsPrivateGalleryResource = new HashMap<String, TableInfo.Column>(7);
        _columnsPrivateGalleryResource.put("resourcePath", new TableInfo.Column("resourcePath", "TEXT", true, 1, null, 1));
        _columnsPrivateGalleryResource.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, 1));
        _columnsPrivateGalleryResource.put("fileCreateTime", new TableInfo.Column("fileCreateTime", "INTEGER", true, 0, null, 1));
        _columnsPrivateGalleryResource.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsPrivateGalleryResource.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPrivateGalleryResource.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsPrivateGalleryResource.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateGalleryResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivateGalleryResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateGalleryResource = new TableInfo("private_gallery_resource", _columnsPrivateGalleryResource, _foreignKeysPrivateGalleryResource, _indicesPrivateGalleryResource);
        final TableInfo _existingPrivateGalleryResource = TableInfo.read(_db, "private_gallery_resource");
        // Any difference in columns, foreign keys or indices fails validation with a message
        // showing both the expected and the found table.
        if (!_infoPrivateGalleryResource.equals(_existingPrivateGalleryResource)) {
          return new RoomOpenHelper.ValidationResult(false, "private_gallery_resource(com.cydelor.base.bean.PrivateGalleryResource).\n"
                  + " Expected:\n" + _infoPrivateGalleryResource + "\n"
                  + " Found:\n" + _existingPrivateGalleryResource);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "552d44976f11ce05461ae4a99d0f31b1", "b7243c1a805029698496b7ef78e53731");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The helper comes from the configured factory, so the SQLite implementation is chosen by the
    // database configuration rather than here.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so moving between versions relies on migrations supplied in
    // the configuration.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converters it reports needing, so the database can check at build time
    // that they were provided.
    _typeConvertersMap.put(PrivateGalleryDao.class, PrivateGalleryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
