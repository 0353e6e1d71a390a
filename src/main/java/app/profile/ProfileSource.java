/*
 * Defines how profiles are saved singly, with an explicit mute value or in bulk, and read by
 * userId.
 */
package app.profile;

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile;

import java.util.List;

public interface ProfileSource {

    void saveProfile(String userId, String icon, String name);

    void saveProfileWithMute(String userId, String icon, String name, int mute);

    Profile getProfile(String userId);

    void saveProfiles(List<Profile>list);
}
