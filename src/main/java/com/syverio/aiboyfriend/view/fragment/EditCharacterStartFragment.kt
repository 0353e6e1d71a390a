/*
 * Shows the lover's avatar with rounded corners and offers two actions. One opens
 * GenerateAiBoyFriendActivity at page step 3 for this lover and passes the lover that activity
 * returns to callBack. The other asks the server to reset the lover. On success it posts the lover
 * to the deletion LiveData of the IAiBoyFriend service.
 */
package com.syverio.aiboyfriend.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils as DimensionUtils
import app.image2.ImageLoader
import app.network.Http as ServiceRegistry
import androidx.lifecycle.viewModelScope
import app.util.launchActivity
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.GenerateAiBoyFriendActivity
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners as setRoundCorner

class EditCharacterStartFragment : BaseTabOptionSimpleFragment() {
    /**
     * The caller sets this before loadData. If it is null, no avatar URL is given and the reset
     * request gets an empty id.
     */
    var lover: IAiBoyFriend.Lover? = null
    /**
     * Gets the lover delivered by the launched activity's loverCallback. While it is null, that
     * result is dropped.
     */
    var callBack: ((IAiBoyFriend.Lover) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_edit_ai_boy_friend_character_start

    override fun initView(view: View) {
    }

    override fun loadData() {
        requireView().findViewById<ImageView>(R.id.ai_boy_friend_avatar).setRoundCorner(DimensionUtils.getPixelSize(R.dimen.dp_16))
        ImageLoader.with(this).load(lover?.image_url).into(requireView().findViewById<ImageView>(R.id.ai_boy_friend_avatar))
        requireView().findViewById<RelativeLayout>(R.id.give_character_btn).setOnClickListener {
            launchActivity(GenerateAiBoyFriendActivity::class.java, Bundle()) {
                it.loverCallback = {
                    callBack?.invoke(it)
                }
                // The view model is scoped to the launched activity, not this fragment, so page
                // step 3 and the lover are set on that activity's own instance.
                it.viewModel = ViewModelProvider(it)[VerifyAiBoyFriendViewModel::class.java]
                it.viewModel?.pageStep?.value = 3
                it.viewModel?.lover = lover
            }
        }
        requireView().findViewById<TextView>(R.id.retry_btn).setOnClickListener {
            viewModel.viewModelScope.launch {
                // Only an ec of 0 posts the lover. Any other code leaves everything unchanged.
                if (ServiceRegistry.create(AiBoyFriendApi::class.java).rest(lover?.lover_id ?: "").ec == 0) {
                    // The same lover object this fragment holds is posted, so observers of
                    // deleteBFLiveData receive it.
                    loadServer(IAiBoyFriend::class.java).deleteBFLiveData().value = lover
                }
            }
        }
    }
}
