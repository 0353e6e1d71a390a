/*
 * Persists per-sync upload progress in the SyncDynamicRecord table, one row per syncId, for
 * coroutine callers. Insert and update adapters are built once in the constructor. Each suspend
 * method hands its work to CoroutinesRoom.execute, and the writes run inside a transaction.
 * LocalMediaConverter turns the media list into the text column when binding and back when
 * reading. A record is saved with insertRecord, read back by syncId with queryRecord and changed
 * in place with uploadRecord.
 */
package com.zenmerex.router.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenmerex.router.upload.LocalMediaConverter;
import com.zenmerex.router.upload.SyncDynamicRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SyncDynamicDao_Impl implements SyncDynamicDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SyncDynamicRecord> __insertionAdapterOfSyncDynamicRecord;

  public final EntityDeletionOrUpdateAdapter<SyncDynamicRecord> __updateAdapterOfSyncDynamicRecord;

  /**
   * The same instance serves both binders and the read path, so its two conversions must stay
   * inverse.
   */
  public final LocalMediaConverter __localMediaConverter = new LocalMediaConverter();

  public SyncDynamicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncDynamicRecord = new EntityInsertionAdapter<SyncDynamicRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE is keyed on syncId, so inserting a record whose syncId already exists
        // replaces the whole row, counts included, rather than failing.
        return "INSERT OR REPLACE INTO `SyncDynamicRecord` (`syncId`,`mediasTotalCount`,`mediasUploadSuccessCount`,`medias`,`postParams`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncDynamicRecord value) {
        // A null syncId binds NULL, which the NOT NULL primary key then rejects.
        if (value.getSyncId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSyncId());
        }
        stmt.bindLong(2, value.getMediasTotalCount());
        stmt.bindLong(3, value.getMediasUploadSuccessCount());
        final String _tmp;
        _tmp = __localMediaConverter.storeMediaEntityToString(value.getMedias());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getPostParams() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPostParams());
        }
      }
    };
    this.__updateAdapterOfSyncDynamicRecord = new EntityDeletionOrUpdateAdapter<SyncDynamicRecord>(__db) {
      @Override
      public String createQuery() {
        // syncId is written in SET and matched in WHERE, so slot 6 repeats it. A record whose
        // syncId has no row changes nothing.
        return "UPDATE OR ABORT `SyncDynamicRecord` SET `syncId` = ?,`mediasTotalCount` = ?,`mediasUploadSuccessCount` = ?,`medias` = ?,`postParams` = ? WHERE `syncId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncDynamicRecord value) {
        if (value.getSyncId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSyncId());
        }
        stmt.bindLong(2, value.getMediasTotalCount());
        stmt.bindLong(3, value.getMediasUploadSuccessCount());
        final String _tmp;
        _tmp = __localMediaConverter.storeMediaEntityToString(value.getMedias());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getPostParams() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPostParams());
        }
        if (value.getSyncId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSyncId());
        }
      }
    };
  }

  @Override
  public Object insertRecord(final SyncDynamicRecord record, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert discards the rowid, because the text syncId is the record's identity.
          __insertionAdapterOfSyncDynamicRecord.insert(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryRecord(String syncId, Continuation<? super List<SyncDynamicRecord>> continuation) {
    final String _sql = "SELECT * FROM syncdynamicrecord WHERE syncId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens before execute, on the caller's thread. A null syncId binds NULL, and
    // because = NULL never matches in SQL, the result is then an empty list.
    if (syncId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncId);
    }
    // The false flag means this read runs on Room's query executor without a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<SyncDynamicRecord>>() {
      @Override
      public List<SyncDynamicRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
          final int _cursorIndexOfMediasTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasTotalCount");
          final int _cursorIndexOfMediasUploadSuccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mediasUploadSuccessCount");
          final int _cursorIndexOfMedias = CursorUtil.getColumnIndexOrThrow(_cursor, "medias");
          final int _cursorIndexOfPostParams = CursorUtil.getColumnIndexOrThrow(_cursor, "postParams");
          // syncId is the primary key, so the list holds zero records or one.
          final List<SyncDynamicRecord> _result = new ArrayList<SyncDynamicRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The record is built with the no-argument constructor and filled by setters, so each
            // column read here needs a matching setter on the record.
            final SyncDynamicRecord _item = new SyncDynamicRecord();
            final String _tmpSyncId;
            _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
            _item.setSyncId(_tmpSyncId);
            final int _tmpMediasTotalCount;
            _tmpMediasTotalCount = _cursor.getInt(_cursorIndexOfMediasTotalCount);
            _item.setMediasTotalCount(_tmpMediasTotalCount);
            final int _tmpMediasUploadSuccessCount;
            _tmpMediasUploadSuccessCount = _cursor.getInt(_cursorIndexOfMediasUploadSuccessCount);
            _item.setMediasUploadSuccessCount(_tmpMediasUploadSuccessCount);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMedias);
            _item.setMedias(__localMediaConverter.mediaEntityFromString(_tmp));
            final String _tmpPostParams;
            _tmpPostParams = _cursor.getString(_cursorIndexOfPostParams);
            _item.setPostParams(_tmpPostParams);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled statement. Because it is acquired for each call, one statement
          // serves exactly one query.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object uploadRecord(final SyncDynamicRecord record, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Matches by syncId, so a record carrying counts of 3 out of 5 overwrites the stored
          // counts and media for that id.
          __updateAdapterOfSyncDynamicRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
