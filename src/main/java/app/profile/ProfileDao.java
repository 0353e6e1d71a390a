/*
 * Room DAO for the profile table: it stores profiles one at a time or in bulk and looks one up by
 * userId.
 */
package app.profile;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile;

import java.util.List;

@Dao
public interface ProfileDao {

    /**
     * REPLACE means a conflicting row is overwritten as a whole, including mute.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(Profile profile);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Profile>profiles);

    /**
     * Returns null when no row matches.
     */
    @Query("select * from profile where userId = :userId")
    Profile findByUserId(String userId);
}
