/*
 * Shows an image passed in through the launching intent, then lets the user pick a new one from
 * the album, crop it, preview it and upload it. When the upload reports an id, the cropped image
 * uri and that id are set as the activity result. The work runs as a coroutine in lifecycleScope,
 * started by tapping the label. Tapping the image closes the screen.
 */
package com.zenmerex.account.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.toolbar.BaseToolbar
import app.image2.ImageLoader
import app.image2.buildBlack
import app.image2.observeWithCallback
import app.navigation.logObject
import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.account.R
import com.zenmerex.adventive.Album
import com.zenmerex.adventive.PictureCrop
import com.zenmerex.base.BaseToolbarActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class UserTargetChangeActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_target_change)
        val targetUrl = intent.getStringExtra("key_image_url")
        ImageLoader.with(this)
            .load(targetUrl)
            .placeholder(R.mipmap.meteor_avatar_default)
            .into(findViewById<ImageView>(R.id.target_iv))
        // The title extra replaces the default pageTitle only when present, and it is shown as the
        // label text rather than the toolbar title.
        intent.getStringExtra("key_title")?.let {
            pageTitle = it
        }
        findViewById<TextView>(R.id.change_background_tv).text = pageTitle
        findViewById<TextView>(R.id.change_background_tv).setOnClickListener {
            pickTargetImage()
        }
        findViewById<ImageView>(R.id.target_iv).setOnClickListener {
            // Finishing here before a successful upload leaves the result unset, so the caller
            // gets Android's default RESULT_CANCELED.
            finish()
        }
    }

    fun pickAndUploadTarget() {
        // lifecycleScope cancels the pick, crop and upload chain if the activity is destroyed
        // part-way through.
        lifecycleScope.launch {
            val selectMedia = Album.selectAwait(
                PhotoAlbumOptionInfo(
                    false, firstShowMode = PictureMimeType.ofImage(), rightActionStr = "下一步"
                )
            )

            // A cancelled picker or an empty selection ends the flow with the preview, label and
            // result left unchanged.
            if (selectMedia == null || selectMedia.isEmpty()) {
                return@launch
            }
            logObject(selectMedia[0].path)
            // Only the first selected item is used, even if the picker returned several.
            val selectedImage = Uri.parse(selectMedia[0].path)
            val targetImage = PictureCrop.cropDefaultAwait(selectedImage)
            logObject(targetImage)
            Glide.with(this@UserTargetChangeActivity)
                .load(targetImage)
                .into(findViewById<ImageView>(R.id.target_iv))
            buildBlack(this@UserTargetChangeActivity) {
                inputUri = targetImage
                // Each callback first sets the in-progress text, and a non-null uuid immediately
                // replaces it with the done text; a null uuid leaves the in-progress text showing.
                observeWithCallback { _, uuid ->
                    findViewById<TextView>(R.id.change_background_tv).text = "上传中..."

                    if (uuid != null) {
                        findViewById<TextView>(R.id.change_background_tv).text = "上传完成"
                        // The activity is not finished here, so the user must leave the screen for
                        // the caller to receive this result.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("key_image_url", this@buildBlack.inputUri)
                            putExtra("key_image_upload_uuid", uuid)
                        })
                    }
                }
            }
        }
    }

    private fun pickTargetImage() {
        pickAndUploadTarget()
    }

    /**
     * This property is initialised at construction, so it is already set when onCreate runs even
     * though it is declared below it.
     */
    var pageTitle = "更换头像"

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            layoutRes = -1
        }
    }

}
