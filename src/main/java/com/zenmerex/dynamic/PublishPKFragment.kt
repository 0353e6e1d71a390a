/*
 * Builds the screen for publishing a two-sided post from two option texts, two picked media items
 * and a chosen type, all held in a PublishViewModel shared with the host activity. initView must
 * run first, because it fetches that view model, which the observers and the click handler read.
 * Each text edit and each type, media or description change reruns getValidationError and pushes a
 * (valid, click listener) pair into buttonState. On click, both media become upload items and the
 * texts and choices become form fields. An upload task is then started and submitted, and the
 * activity finishes.
 */
package com.zenmerex.dynamic

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.option.AlbumOption
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.Album
import core.app.Logger
import core.app.publish.MediaItemView
import core.app.publish.PublishViewModel
import core.app.service.upload.UploadManager
import core.app.service.upload.task.UploadItem
import core.kit.util.PublishNotifier
import core.kit.util.UIUtils
import core.kit.util.toast.Toaster
import org.json.JSONArray

class PublishPKFragment : BaseTabOptionSimpleFragment() {

    /**
     * Obtained from the activity's ViewModelProvider in initView, so reading it before initView
     * runs throws.
     */
    lateinit var viewModel2: PublishViewModel

    /**
     * Recomputes the button state whenever an observed LiveData emits; the emitted value itself is
     * ignored.
     */
    private val updateButtonObserver = Observer<Any> {
        viewModel2.buttonState.value =
            Pair(
                getValidationError().isEmpty(),
                pkPerformClick
            )
    }

    var pkPerformClick = View.OnClickListener {

        // Validity is checked again at click time; a non-empty message is only logged and nothing
        // is uploaded.
        getValidationError().let {

            if (it.isNotEmpty()) {
                Logger.log(this, it)
            } else {

                val uploadItems = ArrayList<UploadItem>()

                // Validation requires both slots to be filled, so the throws are not reached on
                // the valid path; slot 1 is added first and slot 2 second, which keeps the upload
                // order matched to the slots.
                uploadItems.add(
                    UploadManager.instance.client()
                        .createItem(viewModel2.mediaPair.value?.first ?: throw NullPointerException())
                )

                uploadItems.add(
                    UploadManager.instance.client()
                        .createItem(viewModel2.mediaPair.value?.second ?: throw NullPointerException())
                )

                // Topic ids are joined with commas, so topics with ids 3 and 8 give "3,8"; the two
                // option texts are sent as one JSON array string such as ["A","B"].
                val map = mapOf(
                    "post_type" to 2.toString(),
                    "description" to viewModel2.description.value.toString(),
                    "topic_ids" to viewModel2.topics.joinToString(",") { topic ->
                        topic.mTopic.id
                    },
                    "category" to viewModel2.typeSelected.value?.second.toString(),
                    "options" to JSONArray(listOf(viewModel2.textPair.first, viewModel2.textPair.second)).toString()
                )
                // Builds one request named "dynamic" with the form fields and bundles it with both
                // upload items into a single task.
                val request = UploadManager.instance.client().createRequest("dynamic", map)
                val task = UploadManager.instance.client().createTask(request, uploadItems.toTypedArray())
                task.start()
                UploadManager.instance.submit(task)

                // The activity is finished right after submission, without waiting for the upload.
                PublishNotifier.onPublish(activity)
                Toaster.show(UIUtils.getString(R.string.meteor_uploading))
                activity?.finish()

            }
        }
    }

    /**
     * 检测输入合法性
     */
    private fun getValidationError(): String {

        // The checks run in order and each failure overwrites tempError, so the last failing check
        // wins: with no type, no text and no media, the media message is returned. An empty string
        // means the input is valid.
        var tempError = ""

        // A second value of 0 in the selected type pair counts as no type chosen.
        if (viewModel2.typeSelected.value?.second == 0) {
            tempError = "请选择类型"
        }

        // Both option texts must be non-empty; if either is null or empty, the content message is
        // set.
        if (!viewModel2.textPair.first.isNullOrEmpty()) {
            if (viewModel2.textPair.second.isNullOrEmpty()) {
                tempError = "请输入内容"
            }
        } else {
            tempError = "请输入内容"
        }

        if (viewModel2.mediaPair.value?.first == null || viewModel2.mediaPair.value?.second == null) {
            tempError = "请选择图片"
        }

        return tempError

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk
    }

    override fun initView() {

        // The label and the icon below both open the same type selector dialog.
        requireView().findViewById<TextView>(R.id.type_selected_tv).setOnClickListener {

            PkTypeSelectorDiaolog().showDialog(parentFragmentManager, PkTypeSelectorDiaolog::class.java.simpleName)
        }


        requireView().findViewById<ImageView>(R.id.imageView5).setOnClickListener {
            PkTypeSelectorDiaolog().showDialog(parentFragmentManager, PkTypeSelectorDiaolog::class.java.simpleName)
        }


        // Scoped to the activity, so every user of the activity's provider shares one instance and
        // its state.
        viewModel2 = ViewModelProvider(activity!!).get(PublishViewModel::class.java)

        // Shows the first element of the selected pair as the label text.
        viewModel2.typeSelected.observe(this) {
            requireView().findViewById<TextView>(R.id.type_selected_tv).text = it.first
        }


        // Each slot starts empty, and this first call clears its side of mediaPair; each callback
        // replaces only its own side, so slot 1 feeds first and slot 2 feeds second.
        bindMediaSlot(null, requireView().findViewById(R.id.resources_1_iv)) { media ->
            viewModel2.mediaPair.value = Pair(media, viewModel2.mediaPair.value?.second)
        }


        bindMediaSlot(null, requireView().findViewById(R.id.resources_2_iv)) { media ->
            viewModel2.mediaPair.value = Pair(viewModel2.mediaPair.value?.first, media)
        }


        requireView().findViewById<EditText>(R.id.editTextTextMultiLine1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Replaces only the first option text and keeps the second; the button state is
                // refreshed here directly rather than through updateButtonObserver.
                viewModel2.updateText(Pair(p0.toString(), viewModel2.textPair.second))

                viewModel2.buttonState.value =
                    Pair(
                        getValidationError().isEmpty(),
                        pkPerformClick
                    )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


        })
        requireView().findViewById<EditText>(R.id.editTextTextMultiLine2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Mirror of the first watcher: replaces only the second option text.
                viewModel2.updateText(Pair(viewModel2.textPair.first, p0.toString()))
                viewModel2.buttonState.value =
                    Pair(
                        getValidationError().isEmpty(),
                        pkPerformClick
                    )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


        })

        // Sets the shared maxLength value to 30.
        viewModel2.maxLength.value = 30

        // Registered after the slots are bound; LiveData also delivers the current value to a new
        // active observer, which sets an initial button state.
        viewModel2.typeSelected.observe(this, updateButtonObserver)
        viewModel2.mediaPair.observe(this, updateButtonObserver)
        viewModel2.description.observe(this, updateButtonObserver)
    }

    override fun onViewReady(view: View) {
    }

    /**
     * 打开图片选择器并处理返回结果
     *
     * @param media 当前已选的数据
     * @param slotView 被操作的视图
     * @param onMediaSelected 回调
     */
    private fun launchAlbumForSlot(
        media: LocalMedia?,
        slotView: View,
        onMediaSelected: (LocalMedia?) -> Unit
    ) {
        // 配置图片选择器选项
        val mediaList: List<LocalMedia> = if (media == null) {
            // Passing the current media lets the picker show it as already chosen; maxSelectNum 1
            // keeps one item per slot.
            ArrayList()
        } else {
            mutableListOf(media)
        }
        val option = AlbumOption(
            crop = false,
            isSingle = true,
            maxSelectNum = 1,
            mediaList = mediaList,
            nextText = "下一步"
        )

        // 打开图片选择器并处理返回结果
        Album.openAlbum(
            option,
            object : (List<LocalMedia>) -> Unit {
                override fun invoke(it: List<LocalMedia>) {
                    // An empty result from the picker clears the slot, just as remove does.
                    val firstMedia = if (it.isEmpty()) {
                        null
                    } else {
                        it.first()
                    }
                    // Rebinding creates a fresh MediaItemView that captures the new media, so the
                    // next opening of the picker preselects it.
                    bindMediaSlot(firstMedia, slotView, onMediaSelected)
                }
            }
        )
    }

    /**
     * 绑定媒体项视图
     *
     * @param media 要添加的数据
     * @param mediaSlotView 被操作的视图
     * @param onMediaSelected 回调
     */
    private fun bindMediaSlot(
        media: LocalMedia?,
        mediaSlotView: View,
        onMediaSelected: (LocalMedia?) -> Unit
    ) {
        // Updates the view model before the view is built, so mediaPair already holds the value
        // when the slot is shown.
        onMediaSelected.invoke(media)
        // 配置媒体项视图
        MediaItemView().apply {
            setMedia(media)
            setRatio("h,9:16")
            // Remove rebinds the slot with null, which also clears that side of mediaPair through
            // the callback.
            setRemoveClickListener {
                bindMediaSlot(null, mediaSlotView, onMediaSelected)
            }
            // Add and content taps both reopen the picker with this slot's current media
            // preselected.
            setAddClickListener {
                launchAlbumForSlot(media, mediaSlotView, onMediaSelected)
            }
            setContentclickListener {
                launchAlbumForSlot(media, mediaSlotView, onMediaSelected)
            }
        }.attachTo(mediaSlotView)
    }
}
