/*
 * Saves one user's profile together with the muted flag, stored as 1 or 0.
 */
package app.im.helper

import com.zenmerex.router.account.UserLiteModel
import app.profile.ProfileManager

suspend fun handleSaveUserLite(model: UserLiteModel) {
    ProfileManager.getInstance().saveProfileWithMute(
        model.uid,
        model.avatar_thumb,
        model.name,
        if (model.muted) 1 else 0
    )
}
