/*
 * Room DAO for table group_if: finds one group by group_id, and inserts a group, replacing any
 * conflicting row and returning its row id.
 */
package app.util2.db.group;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL;

@Dao
public interface GroupInfoDao {
    @Query("select * from group_if where group_id= :groupId")
    GroupInfoL findByGroupId(String groupId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(GroupInfoL info);
}
