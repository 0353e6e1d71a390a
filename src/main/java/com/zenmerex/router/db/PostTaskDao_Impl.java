/*
 * Stores and loads upload posts in the ServerPostEntity table for coroutine callers. Three
 * statement adapters, built once in the constructor against the shared database, cover insert,
 * delete and update. Each suspend method hands a Callable to CoroutinesRoom.execute, which runs it
 * off the caller's thread and resumes the continuation with its result. Writes run inside a
 * transaction and the read does not. MediaEntityConverter turns the media list into the single
 * text column and back again, so its two methods must stay inverse.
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

import com.zenmerex.router.upload.MediaEntityConverter;
import com.zenmerex.router.upload.MediaPostEntity;
import com.zenmerex.router.upload.ServerPostEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PostTaskDao_Impl implements PostTaskDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ServerPostEntity> __insertionAdapterOfServerPostEntity;

  public final EntityDeletionOrUpdateAdapter<ServerPostEntity> __deletionAdapterOfServerPostEntity;

  public final EntityDeletionOrUpdateAdapter<ServerPostEntity> __updateAdapterOfServerPostEntity;

  /**
   * One converter instance is shared by the insert binder, the update binder and the read path.
   */
  public final MediaEntityConverter __mediaEntityConverter = new MediaEntityConverter();

  public PostTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerPostEntity = new EntityInsertionAdapter<ServerPostEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a postId of 0 into NULL, so AUTOINCREMENT assigns a new id, while any
        // other id replaces the row that already has it. For example, an entity with postId 0
        // becomes a fresh row such as 7, and one with postId 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `ServerPostEntity` (`postId`,`type`,`postParams`,`medias`,`progress`,`state`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerPostEntity value) {
        stmt.bindLong(1, value.getPostId());
        stmt.bindLong(2, value.getType());
        if (value.getPostParams() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPostParams());
        }
        final String _tmp;
        // A null string from the converter binds NULL, which the NOT NULL medias column then
        // rejects.
        _tmp = __mediaEntityConverter.storeMediaEntityToString(value.getMedias());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getProgress());
        stmt.bindLong(6, value.getState());
      }
    };
    this.__deletionAdapterOfServerPostEntity = new EntityDeletionOrUpdateAdapter<ServerPostEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on postId alone, so the other fields of the passed entity are ignored. An id
        // with no row deletes nothing.
        return "DELETE FROM `ServerPostEntity` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerPostEntity value) {
        stmt.bindLong(1, value.getPostId());
      }
    };
    this.__updateAdapterOfServerPostEntity = new EntityDeletionOrUpdateAdapter<ServerPostEntity>(__db) {
      @Override
      public String createQuery() {
        // postId appears both in SET and in WHERE, so slot 7 repeats the key. OR ABORT undoes this
        // statement on a constraint failure, and an id with no row updates nothing.
        return "UPDATE OR ABORT `ServerPostEntity` SET `postId` = ?,`type` = ?,`postParams` = ?,`medias` = ?,`progress` = ?,`state` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerPostEntity value) {
        stmt.bindLong(1, value.getPostId());
        stmt.bindLong(2, value.getType());
        if (value.getPostParams() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPostParams());
        }
        final String _tmp;
        _tmp = __mediaEntityConverter.storeMediaEntityToString(value.getMedias());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getProgress());
        stmt.bindLong(6, value.getState());
        stmt.bindLong(7, value.getPostId());
      }
    };
  }

  @Override
  public Object deletePost(final ServerPostEntity post, Continuation<? super Unit> continuation) {
    // The true flag makes CoroutinesRoom run this on Room's transaction executor. The explicit
    // transaction still wraps the write, and the finally always ends it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfServerPostEntity.handle(post);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertPost(final ServerPostEntity post, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new rowid, which equals postId because postId is INTEGER PRIMARY KEY. When
          // the insert replaced an existing row, the passed id comes back.
          long _result = __insertionAdapterOfServerPostEntity.insertAndReturnId(post);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAllPost(Continuation<? super List<ServerPostEntity>> continuation) {
    // SQLite table names ignore case, so this lower-case name reads the ServerPostEntity table.
    final String _sql = "SELECT * FROM serverpostentity";
    // Acquires a pooled statement with no bind arguments. It is released in the finally below,
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ServerPostEntity>>() {
      @Override
      public List<ServerPostEntity> call() throws Exception {
        // Passes no cancellation signal and asks for no cursor copy. An empty table yields an
        // empty list, never null.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPostParams = CursorUtil.getColumnIndexOrThrow(_cursor, "postParams");
          final int _cursorIndexOfMedias = CursorUtil.getColumnIndexOrThrow(_cursor, "medias");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          // The list is presized to the row count, so adding rows never grows it.
          final List<ServerPostEntity> _result = new ArrayList<ServerPostEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpPostParams;
            _tmpPostParams = _cursor.getString(_cursorIndexOfPostParams);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMedias);
            final List<MediaPostEntity> _tmpMedias;
            _tmpMedias = __mediaEntityConverter.mediaEntityFromString(_tmp);
            // Only type, postParams and medias go through the constructor. postId, progress and
            // state are set afterwards, so the stored values override anything the constructor
            // assigned.
            final ServerPostEntity _item = new ServerPostEntity(_tmpType,_tmpPostParams,_tmpMedias);
            final int _tmpPostId;
            _tmpPostId = _cursor.getInt(_cursorIndexOfPostId);
            _item.setPostId(_tmpPostId);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item.setState(_tmpState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object uploadPost(final ServerPostEntity post, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Updates the row whose postId matches. If none matches, the transaction still commits
          // with no change.
          __updateAdapterOfServerPostEntity.handle(post);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
