/*
 * Contract for reading and writing group records keyed by group id, implemented by GroupStoreImpl
 * and used by GroupStoreManager.
 */
package app.util2.db.group;

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL;

/*
群信息接口逻辑实现
* */
public interface GroupStoreApi {

    GroupInfoL findGroup(String groupId);

    void insertGroup(String groupId,String avatarUrl,int groupType,int memberNum,boolean muted,int status,String title);

    void saveGroup(GroupInfoL groupInfoL);


}
