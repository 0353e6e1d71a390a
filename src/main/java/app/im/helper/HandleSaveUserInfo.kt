/*
 * Turns user summaries into Profile records holding name, thumbnail icon and user id, and saves
 * them in one batch. A null list becomes empty, so saveProfiles is still called.
 */
package app.im.helper

import com.galravan.photonim.imbase.utils.dbhelper.profile.Profile
import com.zenmerex.router.account.UserLiteModel
import app.profile.ProfileManager

suspend fun handleSaveUserInfo(models: List<UserLiteModel>?) {
    val models = models ?: listOf()
    val profiles = mutableListOf<Profile>()
    models.forEach {
        val profileLite = Profile()
        profileLite.name = it.name
        profileLite.icon = it.avatar_thumb
        profileLite.userId = it.uid
        profiles.add(profileLite)
    }
    ProfileManager.getInstance().saveProfiles(profiles)
}
