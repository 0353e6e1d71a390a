/*
 * Rewrites a cached profile's mute state as 1 for true or 0 for false and keeps its id, icon and
 * name. A missing profile or a null mute makes no change.
 */
package app.im.helper

import app.profile.ProfileManager

class UpdateProfileMuteJob(
    private val userId: String,
    private val mute: Boolean?
) {

    fun run() {
        ProfileManager.getInstance().getProfile(userId)?.let { profile ->
            mute?.let {
                ProfileManager.getInstance().saveProfileWithMute(profile.userId, profile.icon, profile.name, if (it) 1 else 0 )
            }
        }
    }
}
