/*
 * Implements GroupInfoDao directly on Room's runtime classes. An EntityInsertionAdapter built in
 * the constructor writes the eight group_if columns of a GroupInfoL, and insert runs it inside a
 * transaction. findByGroupId binds the id into a pooled query and maps the first result row back
 * into a GroupInfoL, or returns null when no row matches.
 */
package app.util2.db.group;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL;

public final class GroupInfoDao_Impl implements GroupInfoDao {
  private final RoomDatabase __db;

  /**
   * Reused by every insert call to write one GroupInfoL row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupInfoL;

  public GroupInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupInfoL = new EntityInsertionAdapter<GroupInfoL>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder indices 1 to 8 used in bind below; changing one
        // means changing the other.
        return "INSERT OR REPLACE INTO `group_if`(`group_id`,`avatar_url`,`group_type`,`member_num`,`muted`,`status`,`title`,`isExit`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfoL value) {
        // Nullable strings bind NULL rather than passing null to bindString.
        if (value.getGroup_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroup_id());
        }
        if (value.getAvatar_url() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar_url());
        }
        stmt.bindLong(3, value.getGroup_type());
        stmt.bindLong(4, value.getMember_num());
        final Integer _tmp;
        // muted is a nullable Boolean, so three states survive: null stays NULL, true becomes 1,
        // false becomes 0.
        _tmp = value.getMuted() == null ? null : (value.getMuted() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.getStatus());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        final int _tmp_1;
        // isExit is a primitive, so column 8 is always 1 or 0.
        _tmp_1 = value.isExit() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
  }

  @Override
  public Long insert(final GroupInfoL info) {
    // endTransaction in the finally block commits only if setTransactionSuccessful ran; if the
    // insert throws, the write is rolled back.
    __db.beginTransaction();
    try {
      // The returned value is the SQLite row id of the inserted or replacing row.
      Long _result = __insertionAdapterOfGroupInfoL.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GroupInfoL findByGroupId(String groupId) {
    final String _sql = "select * from group_if where group_id= ?";
    // Taken from Room's statement pool with one argument slot, and returned by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and group_id = NULL is never true in SQL, so the method then returns
    // null.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column is looked up by name, so a missing column throws instead of reading the wrong
      // field.
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
      final int _cursorIndexOfGroupType = _cursor.getColumnIndexOrThrow("group_type");
      final int _cursorIndexOfMemberNum = _cursor.getColumnIndexOrThrow("member_num");
      final int _cursorIndexOfMuted = _cursor.getColumnIndexOrThrow("muted");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfExit = _cursor.getColumnIndexOrThrow("isExit");
      final GroupInfoL _result;
      if(_cursor.moveToFirst()) {
        _result = new GroupInfoL();
        final String _tmpGroup_id;
        _tmpGroup_id = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroup_id(_tmpGroup_id);
        final String _tmpAvatar_url;
        _tmpAvatar_url = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.setAvatar_url(_tmpAvatar_url);
        final int _tmpGroup_type;
        _tmpGroup_type = _cursor.getInt(_cursorIndexOfGroupType);
        _result.setGroup_type(_tmpGroup_type);
        final int _tmpMember_num;
        _tmpMember_num = _cursor.getInt(_cursorIndexOfMemberNum);
        _result.setMember_num(_tmpMember_num);
        final Boolean _tmpMuted;
        final Integer _tmp;
        // A NULL muted column is kept as null instead of being read as 0 and turned into false.
        if (_cursor.isNull(_cursorIndexOfMuted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMuted);
        }
        _tmpMuted = _tmp == null ? null : _tmp != 0;
        _result.setMuted(_tmpMuted);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final boolean _tmpExit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfExit);
        _tmpExit = _tmp_1 != 0;
        _result.setExit(_tmpExit);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws, so the cursor is closed and the statement goes
      // back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
