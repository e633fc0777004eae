/*
 * Implements ProposalDao over the RoomDatabase passed in. Inserts and deletes run inside a
 * database transaction, using statements built once in the constructor and reused. The two queries
 * acquire a pooled RoomSQLiteQuery, bind the argument, map cursor rows into Proposal objects, and
 * release the cursor and query in finally blocks. Dates cross the SQL boundary as Long values
 * through Converters in both directions.
 */
package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProposalDao_Impl implements ProposalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProposal;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProposal;

  public ProposalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProposal = new EntityInsertionAdapter<Proposal>(__db) {
      @Override
      public String createQuery() {
        // OR FAIL aborts on a duplicate proposalNo or on a NULL in a NOT NULL column, and the
        // insert then throws instead of returning a row id.
        return "INSERT OR FAIL INTO `Proposal`(`proposalNo`,`entryDate`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Proposal value) {
        // Placeholders are 1-based: 1 is proposalNo and 2 is entryDate; a null converted date
        // binds NULL, which the NOT NULL schema rejects.
        if (value.getProposalNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProposalNo());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getEntryDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteProposal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM proposal WHERE entryDate < ?";
        return _query;
      }
    };
  }

  @Override
  public long insertProposal(Proposal proposal) {
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the transaction back before the exception propagates.
      long _result = __insertionAdapterOfProposal.insertAndReturnId(proposal);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteProposal(Date date) {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so the next delete can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProposal.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = Converters.dateToTimestamp(date);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteProposal.release(_stmt);
    }
  }

  @Override
  public List<Proposal> getAllProposals() {
    final String _sql = "SELECT * FROM proposal";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; the list is presized to the
      // cursor's row count, and an empty table yields an empty list.
      final int _cursorIndexOfProposalNo = _cursor.getColumnIndexOrThrow("proposalNo");
      final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entryDate");
      final List<Proposal> _result = new ArrayList<Proposal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Proposal _item;
        final String _tmpProposalNo;
        _tmpProposalNo = _cursor.getString(_cursorIndexOfProposalNo);
        final Date _tmpEntryDate;
        final Long _tmp;
        // A NULL entryDate reaches Converters.fromTimestamp as a null Long instead of being read
        // through getLong.
        if (_cursor.isNull(_cursorIndexOfEntryDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEntryDate);
        }
        _tmpEntryDate = Converters.fromTimestamp(_tmp);
        _item = new Proposal(_tmpProposalNo,_tmpEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Proposal findByProposalNumber(String proposalNumber) {
    final String _sql = "SELECT * FROM proposal WHERE proposalNo LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds SQL NULL; proposalNo LIKE NULL is never true, so the lookup then returns
    // null.
    if (proposalNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, proposalNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfProposalNo = _cursor.getColumnIndexOrThrow("proposalNo");
      final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entryDate");
      final Proposal _result;
      // LIMIT 1 allows at most one row; when moveToFirst finds none the method returns null, which
      // LocalDataSource treats as a new proposal.
      if(_cursor.moveToFirst()) {
        final String _tmpProposalNo;
        _tmpProposalNo = _cursor.getString(_cursorIndexOfProposalNo);
        final Date _tmpEntryDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfEntryDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEntryDate);
        }
        _tmpEntryDate = Converters.fromTimestamp(_tmp);
        _result = new Proposal(_tmpProposalNo,_tmpEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
