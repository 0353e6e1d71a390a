/*
 * Keeps user profiles (userId, icon, name, mute flag) in the Room-backed ProfileDB. Each method
 * fetches the database singleton through ImManager's application and calls the DAO. Because an
 * insert replaces the whole row, saveProfile reads the stored row first so that the mute flag
 * survives. saveProfileWithMute writes the caller's flag directly.
 */
package app.profile;

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile;
import com.galravan.photonim.imbase.utils.dbhelper.profile.ProfileDB;

import app.im.helper.ImManager;
import app.util.CollectionUtils;

import java.util.List;

public class ProfileDbSource implements ProfileSource {

    @Override
    public void saveProfile(String userId, String icon, String name) {
        Profile profile = new Profile();
        profile.setIcon(icon);
        profile.setUserId(userId);
        profile.setName(name);

        // Without this lookup, re-saving a profile would reset a muted user to 0. The read and the
        // following insert are separate calls, not one transaction.
        Profile oldProfile = getProfile(userId);
        if (oldProfile != null) {
            // 如果本地已经存在，则把静音状态同步过来
            profile.setMute(oldProfile.getMute());
        } else {
            // 如果本地不存在静音状态则设置为0
            profile.setMute(0);
        }
        // Every call resolves ProfileDB.getInstance again instead of holding a reference.
        ProfileDB db = ProfileDB.getInstance(ImManager.getInstance().getApplication());
        db.getProfileDao().insert(profile);
    }

    @Override
    public void saveProfileWithMute(String userId, String icon, String name, int mute) {
        Profile profile = new Profile();
        profile.setIcon(icon);
        profile.setUserId(userId);
        profile.setName(name);
        // The given mute value overwrites any stored one, with no merge.
        profile.setMute(mute);
        ProfileDB db = ProfileDB.getInstance(ImManager.getInstance().getApplication());
        db.getProfileDao().insert(profile);
    }

    @Override
    public Profile getProfile(String userId) {
        ProfileDB db = ProfileDB.getInstance(ImManager.getInstance().getApplication());
        return db.getProfileDao().findByUserId(userId);
    }

    @Override
    public void saveProfiles(List<Profile> profiles) {
        // Lists that CollectionUtils reports as empty return early without opening the database.
        if (CollectionUtils.isEmpty(profiles)) {
            return;
        }
        ProfileDB db = ProfileDB.getInstance(ImManager.getInstance().getApplication());
        db.getProfileDao().insertAll(profiles);
    }
}
