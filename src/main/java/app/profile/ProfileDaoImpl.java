/*
 * Implements ProfileDao on a RoomDatabase. It writes through a prepared INSERT OR REPLACE
 * statement and reads rows by hand through a cursor. Each write runs in its own transaction. Each
 * read acquires a pooled query and releases it in a finally block.
 */
package app.profile;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile;

import java.util.List;

public final class ProfileDaoImpl implements ProfileDao {
  public final RoomDatabase __db;

  /**
   * Reused for both single and bulk inserts. It binds Profile fields to the four placeholders in
   * column order.
   */
  public final EntityInsertionAdapter __insertionAdapterOfProfile;

  public ProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfile = new EntityInsertionAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `profile`(`userId`,`icon`,`name`,`mute`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile value) {
        // Null strings are bound as SQL NULL, because bindString does not take null. Mute is never
        // null and is always bound as a number.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getMute());
      }
    };
    new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `profile` SET `userId` = ?,`icon` = ?,`name` = ?,`mute` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIcon());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getMute());
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
      }
    };
  }

  @Override
  public Long insert(Profile profile) {
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls the
    // work back.
    __db.beginTransaction();
    try {
      // The returned row id is boxed into the Long result.
      long _result = __insertionAdapterOfProfile.insertAndReturnId(profile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Profile> profiles) {
    __db.beginTransaction();
    try {
      // All profiles are written inside one transaction: either every row is stored or none is.
      __insertionAdapterOfProfile.insert(profiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Profile findByUserId(String userId) {
    final String _sql = "select * from profile where userId = ?";
    // The second argument is the number of bound arguments and must match the single "?" in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId is bound as NULL. In SQL, "userId = NULL" matches no row, so the method then
    // returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // These calls throw if the result lacks any of the four columns.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMute = _cursor.getColumnIndexOrThrow("mute");
      final Profile _result;
      // Only the first row is read; any further matches are ignored. With no rows the result is
      // null.
      if(_cursor.moveToFirst()) {
        _result = new Profile();
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setMute(_cursor.getInt(_cursorIndexOfMute));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
