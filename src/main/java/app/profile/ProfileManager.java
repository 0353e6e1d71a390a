/*
 * Single entry point for profile lookups and saves. It forwards each call to a ProfileSource,
 * which is the database-backed ProfileDbSource unless replaced.
 */
package app.profile;

import android.text.TextUtils;

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile;

import java.util.List;

public class ProfileManager {
    public static final ProfileManager INSTANCE = new ProfileManager();

    /**
     * Public and mutable, so callers can substitute another ProfileSource.
     */
    public ProfileSource source;

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public ProfileManager() {
        source = new ProfileDbSource();
    }

    public Profile getProfile(String userId) {
        // A null or empty userId returns null without querying. Only this method checks; the save
        // methods pass their arguments through unchanged.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return source.getProfile(userId);
    }

    public void saveProfile(String userId, String icon, String name) {
        source.saveProfile(userId, icon, name);
    }

    public void saveProfileWithMute(String userId, String icon, String name, int mute) {
        source.saveProfileWithMute(userId, icon, name, mute);
    }

    public void saveProfiles(List<Profile>list) {
        source.saveProfiles(list);
    }

}
