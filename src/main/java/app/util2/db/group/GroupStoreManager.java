/*
 * Eagerly created singleton that forwards group lookups and writes to a GroupStoreImpl created in
 * its constructor.
 */
package app.util2.db.group;

import android.text.TextUtils;

import com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL;

public class GroupStoreManager {
    private static final GroupStoreManager instance = new GroupStoreManager();

    private GroupStoreApi store;

    public static GroupStoreManager getInstance() {
        return instance;
    }

    private GroupStoreManager() {
        store = new GroupStoreImpl();
    }

    public GroupInfoL findGroup(String groupId) {
        // Null or empty ids return null without touching the database.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return store.findGroup(groupId);
    }

    public void saveGroup(GroupInfoL groupInfoL){
        // A null record reaches GroupStoreImpl.saveGroup, which ignores it.
        store.saveGroup(groupInfoL);
    }


    public void insertGroup(String groupId,String avatarUrl,int groupType,int memberNum,boolean muted,int status,String title){
        store.insertGroup(groupId,avatarUrl,groupType,memberNum,muted,status,title);
    }


}
