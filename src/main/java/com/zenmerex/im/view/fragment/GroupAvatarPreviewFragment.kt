/*
 * Shows a group's large avatar in a zoomable view and, only for the group's creator, offers a
 * button to replace it. loadData reads the Group from the fragment arguments, loads its bitmap
 * into the SubsamplingScaleImageView, and shows or hides the change button by comparing the
 * creator uid with the current user. A click runs a coroutine flow: pick one album image, crop it,
 * upload it through uploadAvatar, post the returned URL through GroupEditService, announce the
 * change through IMGroupChange when the server accepts it, then finish the hosting activity.
 * loadData relies on requireView, so it needs the view to exist already.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.Album
import com.zenmerex.adventive.PictureCrop
import com.zenmerex.im.R
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.GroupInfo
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import app.navigation.viewModelScope
import app.image2.ImageLoader
import app.network.Http
import app.upload.UploadTask
import app.util.StatusBarUtils
import app.util.ResourceUtils as UIUtils
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import kotlinx.coroutines.flow.filterNotNull
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.*
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class GroupAvatarPreviewFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_avatar
    }

    override fun initView(view: View) {


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarUtils.setStatusBarColor(activity, Color.BLACK)
    }

    override fun loadData() {
        // When the argument is missing, no image is loaded, the button keeps its layout visibility
        // and gets no click listener.
        val group = arguments?.getParcelable<Group>("key_group_info")
        if (group != null) {

            requireView().findViewById<SubsamplingScaleImageView>(R.id.avatar_iv).apply {
                ImageLoader.with(this@GroupAvatarPreviewFragment)
                    .asBitmap()
                    .load(group.avatar_large)
                    .into(object : CustomViewTarget<SubsamplingScaleImageView, Bitmap>(this) {
                        override fun onResourceCleared(drawable: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // This view takes content through setImage with an ImageSource, not as
                            // a drawable, so the decoded bitmap is wrapped here by the custom
                            // target.
                            view.setImage(ImageSource.bitmap(resource))
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {

                        }
                    })
            }


            group.creator.uid.let { uid ->
                loadServer(this@GroupAvatarPreviewFragment, IAccount::class.java).fetchCurUser().value.let {
                    if (uid == it?.uid) { //群主
                        requireView().findViewById<TextView>(R.id.change_avatar_trigger_btn).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.change_avatar_trigger_btn).visibility = View.GONE
                    }
                }

            }



            requireView().findViewById<TextView>(R.id.change_avatar_trigger_btn).setOnClickListener {

                viewModel.viewModelScope.launch {
                    // pick one image, crop and upload it, then save the uploaded url as the group avatar
                    (
                        listOf(1).asFlow()
                            .map {
                                val positive = UIUtils.getString(R.string.meteor_right_next)
                                val mimeType = PictureMimeType.ofImage()
                                Album.selectAwait(
                                    PhotoAlbumOptionInfo(
                                        false,
                                        mimeType,
                                        rightActionStr = positive,
                                        isCut = false
                                    )
                                ).first()
                            }
                    ).filterNotNull()
                        .filterNot { entity ->
                            entity?.realPath.isNullOrEmpty()
                        }
                        .map { entity ->
                            val uri = PictureCrop.cropDefaultAwait(Uri.parse(entity.realPath))
                            // Reached only when an entry with a non-empty realPath was picked;
                            // otherwise the flow completes empty, nothing is uploaded and the
                            // activity stays open. The cropped uri is uploaded and the flow
                            // suspends until the upload yields a URL.
                            uploadAvatar(uri)
                        }
                        .collect { url ->
                            val res = Http.instance.createService(GroupEditService::class.java)
                                .editAvatar(
                                    url,
                                    group.group_id ?: ""
                                )
                            // An ec of 0 counts as success; only then is the change broadcast,
                            // carrying the server's returned GroupInfo.
                            if (res.ec == 0) {
                                loadServer(this@launch, IMGroupChange::class.java)
                                    .infoChanged(
                                        IMGroupChange.Action.EDIT,
                                        IMGroupChange.Element.GROUP_AVATAR,
                                        MGCEntity(
                                            group.group_id ?: "",
                                            group.title ?: ""
                                        ).apply {
                                            this.groupInfo = res.data
                                        }
                                    )
                            }
                            // Runs whether or not the edit succeeded, so a failed edit also closes
                            // the screen without a message.
                            activity?.finish()
                        }
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Turns the UploadTask's LiveData result into a suspend return. The observer is bound to this
     * fragment's lifecycle and removes itself on the first value, so the continuation is resumed
     * at most once. The isActive check skips resuming after cancellation.
     */
    suspend fun uploadAvatar(inputUri: Uri): String {
        return suspendCancellableCoroutine { task ->
            val uploadTask = UploadTask()
            uploadTask.inputUri = inputUri
            uploadTask.uploadResult.observe(this, Observer<String> { url ->
                uploadTask.uploadResult.removeObservers(this)
                if (task.isActive) {
                    task.resume(url)
                }
            })
            uploadTask.startUpload()
            // If the launching coroutine is cancelled, for example when the view model scope ends,
            // the upload is stopped as well.
            task.invokeOnCancellation {
                uploadTask.cancelAll()
            }
        }
    }


    /**
     * Sends a form-encoded POST with the avatar URL and group_id fields; when the group has no id,
     * an empty group_id is sent.
     */
    interface GroupEditService {
        @FormUrlEncoded
        @POST("/v1/group/edit")
        suspend fun editAvatar(@Field("avatar") avatar: String, @Field("group_id") groupId: String): BaseModel<GroupInfo?>
    }
}
