/*
 * Toggles a user's mute setting on the server when its view is clicked. The request runs in the
 * fragment's view-model scope. It sends the inverse of the current muted flag. Only when the
 * response's ec is 0 does it flip the local flag, swap the button image and announce a GROUP_MUTE
 * edit through the IMGroupChange service.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import app.network.Http
import app.social.api2.UserSettingService
import app.navigation.viewModelScope
import com.zenmerex.im.R
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

internal class MuteClickListener(private val fragment: SingleChatDetailFragment, private val data: UserLiteModel.Result) : View.OnClickListener {


    override fun onClick(v: View?) {
        fragment.viewModel.viewModelScope.launch {
            val service = Http.instance.createService(UserSettingService::class.java)
            // Requests the opposite of the current state: muted false sends 1, muted true sends 0.
            val value = (if (!data.profile.muted) 1 else 0)
            val uid = data.profile.uid
            if (service.setMuted(uid, value).ec == 0) {
                // The flag, icon and notification change only after success, so a failed request
                // leaves all of them untouched. The shared data object is mutated, so the next
                // click sends the new inverse.
                data.profile.muted = !data.profile.muted
                v?.setBackgroundResource(
                    if (data.profile.muted) R.mipmap.jcon_disturb_open else R.mipmap.jcon_disturb_closed
                )
                //通知免打扰状态变更
                loadServer<IMGroupChange>(IMGroupChange::class.java)
                    .infoChanged(
                        IMGroupChange.Action.EDIT,
                        IMGroupChange.Element.GROUP_MUTE,
                        MGCEntity(
                            uid,
                            data.profile.name,
                            data.profile.muted,
                            arrayListOf()
                        )
                    )
            }
        }
    }
}
