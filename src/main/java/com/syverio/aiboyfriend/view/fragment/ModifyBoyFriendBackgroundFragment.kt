/*
 * Shows and replaces the background image of the lover whose id comes from the "key_lover"
 * argument. On load it shows a default drawable, then fetches the lover's info and loads its
 * background url. The button opens a single-image album picker, previews the pick, uploads it,
 * then sends the returned url to modifyLoverBackGround. Only a zero ec notifies the
 * IModifyAIBoyFriend service, shows a toast and closes the activity.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.Album
import com.zenmerex.router.aiboyfriend.IModifyAIBoyFriend
import com.zenmerex.router.loadServer
import app.image2.ImageLoader
import app.network.Http as ServiceRegistry
import androidx.lifecycle.viewModelScope
import com.syverio.aiboyfriend.loadImageUrl
import app.toast.toast
import app.util.StatusBarUtils
import app.util.ResourceUtils as UIUtils
import kotlinx.android.synthetic.main.fragment_ai_bf_background.*
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import org.json.JSONObject
import java.io.File

class ModifyBoyFriendBackgroundFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_ai_bf_background
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarUtils.setStatusBarColor(activity, Color.BLACK)
    }

    /**
     * Without "key_lover" no cover is fetched, but the button is still shown and wired with a null
     * id.
     */
    override fun loadData() {
        val loverId = arguments?.getString("key_lover")
        val avatarTv = change_avatar_trigger_btn
        avatarTv.text = "更换背景"
        loverId?.let { id ->
            loadCover(id)
        }
        change_avatar_trigger_btn.visibility = View.VISIBLE
        change_avatar_trigger_btn.setOnClickListener(CoverClickListener(this, loverId))
    }

    override fun initView(view: View) {
    }

    private class CoverClickListener(
        private val fragment: ModifyBoyFriendBackgroundFragment,
        private val loverId: String?
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Work runs in the view model's scope, not a view-bound scope.
            fragment.viewModel.viewModelScope.launch {
                // The one-element flow runs the steps for one click in order: pick, filter,
                // preview and upload, then save.
                listOf(1).asFlow()
                    .map {
                        val color = UIUtils.getString(R.string.meteor_right_next)
                        val photoOption = PhotoAlbumOptionInfo(
                            isCut = false,
                            firstShowMode = PictureMimeType.ofImage(),
                            rightActionStr = color
                        )

                        // Yields the first selected media, or null when nothing was chosen.
                        Album.selectAwait(photoOption).firstOrNull()
                    }
                    .buffer()
                    .filter { !it?.realPath.isNullOrEmpty() }
                    .map {
                        delay(200)
                        val uri = Uri.fromFile(File(it?.realPath))
                        ImageLoader.with(fragment).load(uri).into(fragment.avatar_iv)
                        // The mapped value is the uploaded url, which can be "" and is still
                        // passed on to the save request.
                        fragment.uploadBackground(uri)
                    }
                    .collect {
                        val response =
                            ServiceRegistry.create(AiBoyFriendApi::class.java).modifyLoverBackGround(it, 1)
                        // On any other ec nothing is shown and the screen stays open.
                        if (response.ec == 0) {
                            loadServer(IModifyAIBoyFriend::class.java).modifyBFInfo(loverId)
                            toast("更换成功！")
                            fragment.activity?.finish()
                        }
                    }
            }
        }
    }

    fun loadCover(loverId: String) {
        // The default drawable shows at once and is also the placeholder while the fetched url
        // loads.
        avatar_iv.setImageResource(R.drawable.bg_default_im)
        viewModel.viewModelScope.launch {
            val response = ServiceRegistry.create(AiBoyFriendApi::class.java).fetchLoverInfo(loverId)
            // A missing data or lover in the response gives a null url here.
            ImageLoader.with(this@ModifyBoyFriendBackgroundFragment).load(response.data?.lover?.background_url)
                .placeholder(R.drawable.bg_default_im)
                .into(avatar_iv)
        }
    }

    // Uploads the picture and resumes with the url the server keeps it under ("" when it failed)
    suspend fun uploadBackground(uri: Uri?): String = uri?.path?.let { loadImageUrl(viewModel, it) }.orEmpty()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
