/*
 * Fulfils GroupStoreApi through the group DAO of the GroupDB instance, obtained with the ImManager
 * application context on each call.
 */
package app.util2.db.group;

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupDB;
import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL;

import app.im.helper.ImManager;

public class GroupStoreImpl implements GroupStoreApi {
    @Override
    public void insertGroup(String groupId, String avatarUrl, int groupType, int memberNum, boolean muted, int status, String title) {
        GroupInfoL groupInfoL = new GroupInfoL();
        groupInfoL.setGroup_id(groupId);
        groupInfoL.setAvatar_url(avatarUrl);
        groupInfoL.setGroup_type(groupType);
        groupInfoL.setMember_num(memberNum);
        groupInfoL.setMuted(muted);
        groupInfoL.setStatus(status);
        groupInfoL.setTitle(title);
        GroupDB.getInstance(ImManager.getInstance().getApplication())
                .getGroupDao()
                .insert(groupInfoL);

    }

    @Override
    public void saveGroup(GroupInfoL groupInfoL) {
        // A null record is ignored without error.
        if (groupInfoL == null) return;
        GroupDB.getInstance(ImManager.getInstance().getApplication())
                .getGroupDao()
                .insert(groupInfoL);
    }

    @Override
    public GroupInfoL findGroup(String groupId) {
        return GroupDB.getInstance(ImManager.getInstance().getApplication()).getGroupDao().findByGroupId(groupId);
    }
}
