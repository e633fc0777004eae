/*
 * Supplies the concrete RoomDatabase behind ProposalDatabase. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates the Proposal table and stores the
 * schema's identity hash, which RoomOpenHelper checks when the database opens. The helper is built
 * through the configured SQLite open-helper factory. The DAO is created lazily and shared, and the
 * invalidation tracker watches the Proposal table.
 */
package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class ProposalDatabase_Impl extends ProposalDatabase {
  private volatile ProposalDao _proposalDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This schema must match the Proposal entity: proposalNo is a non-null text primary key
        // and entryDate a non-null integer, which is why a null date fails on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Proposal` (`proposalNo` TEXT NOT NULL, `entryDate` INTEGER NOT NULL, PRIMARY KEY(`proposalNo`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7606768cf26b732dc680ded2e126c56e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Proposal`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the registered callbacks run,
        // so those callbacks see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, not-null flag and primary-key position, where 1 marks
        // proposalNo as the first key column and 0 means the column is not part of the key. Any
        // difference from the table read from disk throws IllegalStateException with both
        // descriptions.
        final HashMap<String, TableInfo.Column> _columnsProposal = new HashMap<String, TableInfo.Column>(2);
        _columnsProposal.put("proposalNo", new TableInfo.Column("proposalNo", "TEXT", true, 1));
        _columnsProposal.put("entryDate", new TableInfo.Column("entryDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProposal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProposal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProposal = new TableInfo("Proposal", _columnsProposal, _foreignKeysProposal, _indicesProposal);
        final TableInfo _existingProposal = TableInfo.read(_db, "Proposal");
        if (! _infoProposal.equals(_existingProposal)) {
          throw new IllegalStateException("Migration didn't properly handle Proposal(com.zennetia.android.app.atlaslife.database.Proposal).\n"
                  + " Expected:\n" + _infoProposal + "\n"
                  + " Found:\n" + _existingProposal);
        }
      }
    }, "7606768cf26b732dc680ded2e126c56e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread; the delete runs in a transaction, so either all
    // Proposal rows go or none do.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Proposal`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Proposal");
  }

  @Override
  public ProposalDao proposalDao() {
    // Double-checked lazy creation on the volatile field: the unlocked read serves later calls,
    // and the lock ensures only one ProposalDao_Impl is built for this database.
    if (_proposalDao != null) {
      return _proposalDao;
    } else {
      synchronized(this) {
        if(_proposalDao == null) {
          _proposalDao = new ProposalDao_Impl(this);
        }
        return _proposalDao;
      }
    }
  }
}
