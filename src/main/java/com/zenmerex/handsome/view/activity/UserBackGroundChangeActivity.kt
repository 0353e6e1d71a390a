/*
 * Lets the user pick a new background image, crop it, upload it and report the result back to the
 * caller. onCreate shows the current image from the "key_image_url" extra and a label from
 * "key_title", and wires that label to PictureClickListener. The listener runs the whole flow in
 * the activity's scope: album pick, 5:3 crop, local preview, upload through buildBlack, then
 * deliveryPicture to save the uploaded address. Only a zero ec from that save sets RESULT_OK and
 * finishes; any other value puts the label back to title.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image2.ImageLoader
import app.image2.buildBlack
import app.image2.observeWithCallback
import app.navigation.logObject
import app.navigation.showToast
import app.network.Http
import app.toolbar.BaseToolbar
import app.util.ResourceUtils as UIUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.Album
import com.zenmerex.adventive.PictureCrop
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.BaseModel
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import org.json.JSONObject

open class UserBackGroundChangeActivity : BaseToolbarActivity() {
    /**
     * Default label text; a "key_title" extra replaces it, and an empty value hides the label in
     * onCreate.
     */
    private var title: String = "更换背景"
    /**
     * A nested class rather than an inner one, so it reaches the activity only through the
     * reference passed in.
     */
    class PictureClickListener(private val activity: UserBackGroundChangeActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.apply {
                scope.launch {
                    // The try covers picking, cropping and starting the upload; any exception
                    // there is swallowed and the screen stays as it was.
                    try {
                        val nextTip = UIUtils.getString(R.string.meteor_right_next)
                        val albumOptions = PhotoAlbumOptionInfo(
                                false,
                                PictureMimeType.ofImage(),
                                rightActionStr = nextTip,
                                isCut = false
                        )
                        // A null result or an empty list ends the flow with nothing changed; only
                        // the first selected item is used.
                        val selected = Album.selectAwait(albumOptions) ?: return@launch
                        if (selected.isEmpty()) return@launch
                        //选择图片后，裁剪图片
                        val cropedUri = PictureCrop.cropAwait(Uri.parse(selected[0].path)
                                , 5f, 3f)
                        // The crop uses a 5 by 3 aspect, and the cropped image is shown locally
                        // before the upload starts.
                        cropedUri.logObject()
                        Glide.with(this@apply).load(cropedUri).into(this@apply.findViewById<ImageView>(R.id.target_iv))

                        //图片上传
                        buildBlack {
                            this.inputUri = cropedUri
                            // Each callback sets the label to the uploading text; the save step
                            // runs only for a call with a non-null resultUri.
                            observeWithCallback { progress, resultUri ->
                                //图片上传完成后设置网络图片的地址
                                var tv = this@apply.findViewById<TextView>(R.id.change_background_tv)
                                tv.setText("上传中...")
                                if (resultUri != null) {
                                    // The save runs in its own coroutine, so exceptions thrown
                                    // here are outside the surrounding try.
                                    this@apply.scope.launch {
                                        val result = this@apply.deliveryPicture(resultUri)
                                        // Only ec 0 counts as success; any other value leaves the
                                        // screen open.
                                        if (result.ec == 0) {
                                            tv = this@apply.findViewById<TextView>(R.id.change_background_tv)
                                            tv.text = "上传完成"

                                            this.showToast("更换成功")
                                            val intent = Intent().apply {
                                                // The returned extra is the local cropped Uri, not
                                                // the resultUri from the upload.
                                                this.putExtra("key_image_url", cropedUri)
                                            }
                                            setResult(Activity.RESULT_OK, intent)
                                            cropedUri.logObject()
                                            finish()
                                        } else {
                                            tv = this@apply.findViewById<TextView>(R.id.change_background_tv)
                                            // getTitle2 restores the label set in onCreate, so the
                                            // user can tap it again to retry.
                                            tv.text = getTitle2()
                                        }
                                    }

                                }
                            }
                        }
                    } catch (e: Exception) {
                        //出错时忽略
                    }
                }
            }

        }
    }

    /**
     * Sends the uploaded image address to AccountApi.updateBackground through a service built from
     * Http.instance; being open, a subclass can replace where it goes.
     */
    open suspend fun deliveryPicture(imageUrl: String): BaseModel<JSONObject> {
        val createService =
                Http.instance.createService(
                        AccountApi::class.java)
        return createService.updateBackground(imageUrl)

    }

    fun getTitle2(): String {

        return title;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_change_background)
        intent.getStringExtra("key_image_url")?.let {
            ImageLoader.with(this).load(Uri.parse(it)).into(findViewById<ImageView>(R.id.target_iv))
        }
        intent.getStringExtra("key_title")?.let {
            title = it
        }
        // An empty title, which can only come from the extra, hides the label and with it the only
        // way to start a change.
        findViewById<TextView>(R.id.change_background_tv).visibility = if (title.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(R.id.change_background_tv).text = title
        findViewById<TextView>(R.id.change_background_tv).setOnClickListener(PictureClickListener(this))
        // Tapping the preview image closes the screen without setting a result.
        findViewById<ImageView>(R.id.target_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply { this.layoutRes = -1 }
    }

}
