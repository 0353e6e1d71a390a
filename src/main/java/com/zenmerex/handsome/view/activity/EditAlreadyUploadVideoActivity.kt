/*
 * Edits an already uploaded item's description, favorites collection and cover, then saves the
 * changes to the server. The JSON extra is parsed twice, into a baseline entity and a working
 * entity; the description watcher, the collection picker result and the cover upload all change
 * the working entity. Reassigning the working LiveData value makes its observer redraw the
 * collection name, cover and description. The save button compares the two entities with
 * data-class equality, sends only what changed, then invokes the callback and closes.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.account.binding.requireBindPhone
import app.image2.ImageLoader
import app.network.Http
import app.toast.ToastUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.upload.UploadTask
import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import java.io.File

/**
 *desc   : 已经上传视频的信息编辑
 */
class EditAlreadyUploadVideoActivity : BaseToolbarActivity() {
    /**
     * Receives the saved working entity, only after the server returns ec 0.
     */
    private var callback: ((AlreadyVideoEntity) -> Unit)? = null

    fun getLayoutId(): Int {
        return R.layout.activity_edit_already_upload_video
    }

    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(title = getString(R.string.collection_favorites_title),
            backIconRes = R.mipmap.back_gray_icon,
            renderer = {
                val titleView = it.findViewById<TextView>(R.id.toolbar_title_tv)
                val backIcon = it.findViewById<ImageView>(R.id.toolbar_back_btn)
                titleView.setTextColor(ContextCompat.getColor(this@EditAlreadyUploadVideoActivity,
                    R.color.color_333333))
                LayoutInflater.from(this@EditAlreadyUploadVideoActivity)
                    .inflate(R.layout.item_right_btn, it, true).run {
                        // Saving first requires a bound phone, then runs the save-or-close logic
                        // in a coroutine.
                        findViewById<TextView>(R.id.right_tv).setOnClickListener {
                            requireBindPhone {
                                lifecycleScope.launch { handleBackAction() }
                            }
                        }
                    }
                backIcon.setOnClickListener {
                    // Closes without saving, so edits are discarded.
                    finish()
                }
            })
    }

    private fun loadIntentData() {
        // Parsing twice gives two separate instances, so in-place edits to the working entity
        // leave the baseline unchanged for the equality check.
        intent.getStringExtra("key_params").run {
            originalLiveData.value = Gson().fromJson(this, AlreadyVideoEntity::class.java)
            modifyLiveData.value = Gson().fromJson(this, AlreadyVideoEntity::class.java)
        }

        // The cover selector is hidden only when isVideo is explicitly false; a null entity keeps
        // it visible.
        findViewById<TextView>(R.id.tv_select_cover).visibility =
                if (modifyLiveData.value?.isVideo != false) View.VISIBLE else View.GONE

        // In-place field edits do not notify this observer; it runs only when the value is
        // reassigned.
        modifyLiveData.observe(this, Observer { entity ->
            entity ?: return@Observer
            findViewById<TextView>(R.id.collection_booth_tv).text = entity.favoriteName
            ImageLoader.with(this).load(entity.cover).into(findViewById<ImageView>(R.id.cover_iv))
            findViewById<EditText>(R.id.input_desc_et).setText(entity.desc)
        })
    }

    fun getCallback() = callback

    fun setCallback(callback: ((AlreadyVideoEntity) -> Unit)?) {
        this.callback = callback
    }

    private fun initWidgetListener() {
        // 内容编辑监听
        findViewById<EditText>(R.id.input_desc_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length. At 500 characters or more a toast appears
                // and the text is not recorded, so the entity keeps the last text that was shorter
                // than 500, e.g. 499 characters.
                s?.toString()?.length?.run {
                    findViewById<TextView>(R.id.tv_input_num).text =
                        getString(R.string.meteor_content_hint_num, this)
                    if (s.length >= 500) {
                        ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_comment_length_hit,
                            500))
                        return
                    }
                    // 记录 change
                    modifyLiveData.value?.desc = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 视频收藏夹选择
        findViewById<TextView>(R.id.collection_booth_tv).setOnClickListener {
            // The result returns through onActivityResult under requestCode 10001.
            SelectFavoritesFragment.LAUNCHER.launchForResult(
                    this,
                    modifyLiveData.value?.favoriteId,
                    requestCode = requestCode
            )
        }

        // 封面选择
        findViewById<ImageView>(R.id.cover_iv).setOnClickListener {
            lifecycleScope.launch {
                val list = Album.selectAwait(
                    PhotoAlbumOptionInfo(
                        isCut = false,
                        firstShowMode = PictureMimeType.ofImage(),
                        rightActionStr = "下一步",
                        isShowGif = false
                    )
                )

                if (list.isNullOrEmpty()) {
                    return@launch
                }

                // If several images come back, only the last one is used.
                val path = list.last().realPath
                if (path.isNullOrEmpty()) {
                    return@launch
                }
                // The upload starts at once, before the UI shows the new cover.
                val uploadTask = UploadTask().apply {
                    businessType = "feed"
                    upload(File(path))
                }
                // 更新Dom
                modifyLiveData.value?.cover = path
                // The placeholder guid blocks saving until the upload reports a guid.
                modifyLiveData.value?.coverGuid = "state_uploading"
                // Reassigning the same object triggers the observer, so the cover view loads the
                // local path.
                modifyLiveData.value = modifyLiveData.value

                // 上传中status
                uploadTask.uploadResult.observe(this@EditAlreadyUploadVideoActivity,
                    Observer { guid ->
                        if (modifyLiveData.value?.cover == path) {
                            // A later pick replaces cover, so results from an earlier upload are
                            // ignored. The guid is set in place without notifying the observer.
                            modifyLiveData.value?.coverGuid = guid
                        }
                    })
            }
        }

        // 只有视频可以更换封面
        val isVideo = modifyLiveData.value?.isVideo ?: true
        // With no entity, isVideo defaults to true, so the cover stays clickable.
        findViewById<ImageView>(R.id.cover_iv).isClickable = (isVideo)
    }

    /**
     * Saves only when the working entity differs from the baseline; otherwise it just closes.
     */
    private fun handleBackAction() {
        // 有更新需要保存
        if (originalLiveData.value != modifyLiveData.value) {
            // Without a parsed entity nothing is saved and the screen stays open.
            modifyLiveData.value ?: return

            // Saving while the cover is still uploading is refused with a toast.
            if (modifyLiveData.value?.coverGuid == "state_uploading") {
                Toast.makeText(this, "封面上传中，请稍后再试", Toast.LENGTH_SHORT).show()
                return
            }

            lifecycleScope.launch {
                // "0" means the collection did not change. For example, baseline "12" and working
                // "12" send "0", while working "34" sends "34".
                val favoriteId = if (modifyLiveData.value!!.favoriteId == originalLiveData.value!!.favoriteId) {
                    "0"
                } else {
                    modifyLiveData.value!!.favoriteId
                }
                // 保存 change
                val result = Http.instance
                    .createService(ContentApi::class.java)
                    .contentUpload(
                        contentId = modifyLiveData.value!!.contentId,
                        collectionId = favoriteId,
                        desc = modifyLiveData.value!!.desc,
                        cover = modifyLiveData.value!!.coverGuid)

                // On any other ec the screen stays open and shows no message.
                if (result.ec == 0) {
                    getCallback()?.invoke(modifyLiveData.value!!)
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * setContentView must run before loadIntentData, which looks up views. loadIntentData must run
     * before initWidgetListener, which reads isVideo from the working entity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        loadIntentData()
        initWidgetListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the id and the title must be non-empty; otherwise the selection is ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            val selectId = data?.getStringExtra("selectFavoritesFragment_set_result_id")
            val favoriteName = data?.getStringExtra("selectFavoritesFragment_set_result_title")
            if (selectId.isNullOrEmpty() || favoriteName.isNullOrEmpty()) {
                return
            }
            // 更新dom
            modifyLiveData.value?.favoriteId = selectId
            modifyLiveData.value?.favoriteName = favoriteName
            // Reassigning the value redraws the collection name. It also resets the description
            // field to the stored desc.
            modifyLiveData.value = modifyLiveData.value
        }
    }

    /**
     * Every close path, whether back, save or no change, hides the keyboard first.
     */
    override fun finish() {
        KeyboardUtils.hideKeyboard(this)
        super.finish()
    }

    /**
     * Equality covers every field, including coverGuid, so a new cover makes the entities differ
     * even if nothing else changed.
     */
    data class AlreadyVideoEntity(
            val isVideo: Boolean = false,
            val contentId: String,
            var desc: String,
            var favoriteName: String,
            var favoriteId: String,
            var cover: String,
            var coverGuid: String = ""
    )

    /**
     * Shared by the collection picker launch and the onActivityResult check.
     */
    private val requestCode = 10001

    /**
     * Snapshot of the entity as received; it is never modified after loading.
     */
    private val originalLiveData = MutableLiveData<AlreadyVideoEntity>()
    /**
     * Working copy that all edits write to and that the observer renders.
     */
    private val modifyLiveData = MutableLiveData<AlreadyVideoEntity>()
}
