/*
 * Shows the image passed in the intent and lets the user replace it with an image picked from the
 * album, cropped, previewed and uploaded. The result intent carries the uploaded file's URL and
 * upload UUID. A coroutine from scope() runs pick, crop, preview and upload in order. The upload
 * callback sets the result, but it is only delivered to the caller once the activity finishes,
 * which happens when the image is tapped.
 */
package com.zenmerex.account

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.AlbumOption
import com.zenmerex.adventive.Album
import com.zenmerex.adventive.PictureCrop
import com.zenmerex.base.BaseToolbarActivity

import com.common.Logger
import com.common.support.ImageLoader
import com.common.support.Uploader
import com.common.ui.toolbar.ToolbarActionBase

import kotlinx.coroutines.launch

/**
 * 更换头像背景等
 */
open class UserTargetChangeActivity : BaseToolbarActivity() {

    /**
     * Label for the action text view; replaced by the "key_title" extra when one is supplied.
     */
    private var title = "更换头像"

    override fun configureToolbar(): ToolbarActionBase {
        val toolbar = super.configureToolbar()
        toolbar.setColor(Color.WHITE)
        return toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_target_change)

        val url = intent.getStringExtra("key_image_url")
        ImageLoader.with(this)
                .load(url)
                .placeholder(R.mipmap.meteor_avatar_default)
                .into(findViewById<ImageView>(R.id.target_iv))

        // A missing "key_title" extra leaves the default title in place.
        intent.getStringExtra("key_title")?.let {
            title = it
        }
        findViewById<TextView>(R.id.change_background_tv).text = title

        findViewById<TextView>(R.id.change_background_tv).setOnClickListener {

            handleTargetUpload()
        }

        // Tapping the image closes the screen, delivering RESULT_OK only if an upload already
        // completed.
        findViewById<ImageView>(R.id.target_iv).setOnClickListener {
            finish()
        }
    }


    fun handleTargetUpload() {
        scope().launch {

            val options = AlbumOption(false, PictureMimeType.ofImage(), confirmText = "下一步")

            // A cancelled (null) or empty selection ends the coroutine with nothing changed; only
            // the first picked item is used.
            val previews = Album.select(options) ?: return@launch
            if (previews.isEmpty()) {
                return@launch
            }
            Logger.log(previews[0].path)

            val fullFileUri = Uri.parse(previews[0].path)

            // The cropped URI, not the original, is what gets previewed and uploaded.
            val cropUri = PictureCrop.crop(fullFileUri)
            Logger.log(cropUri)

            // Previews the crop locally before the upload starts, so the image changes even if the
            // upload later fails.
            Glide.with(this@UserTargetChangeActivity)
                    .load(cropUri)
                    .into(findViewById<ImageView>(R.id.target_iv))

            // the lambda's receiver is the UploadFile being uploaded
            Uploader.upload(this) {
                setUri(cropUri)

                // Each callback first shows "上传中..."; only a non-null UUID switches the label to
                // "上传完成" and sets the result.
                Uploader.observe(this) { _, imageUUid ->
                    findViewById<TextView>(R.id.change_background_tv).text = "上传中..."
                    if (imageUUid != null) {
                        findViewById<TextView>(R.id.change_background_tv).text = "上传完成"

                        val intent = android.content.Intent()
                        intent.putExtra("key_image_url", getUrl())
                        intent.putExtra("key_image_upload_uuid", imageUUid)
                        setResult(Activity.RESULT_OK, intent)

                    }
                }
            }
        }
    }
}
