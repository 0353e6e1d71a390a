/*
 * Builds a two-sided PK post from two option texts and two images, kept in a
 * DynamicPublishViewModel that is shared with the host activity. loadData wires the type selector,
 * the two image slots (through updateMediaSlot and innerClick) and two text watchers, which write
 * into the view model's currentPair and selectedPair. After every text, tag, image or keyword
 * change, toggleState is reset to (messageOf().isEmpty(), pkPerformClick). pkPerformClick checks
 * messageOf again, builds the request map, uploads both images and finishes the activity. loadData
 * must run before any observer or click, because viewModel2 is lateinit.
 */
package com.zenmerex.dynamic.view.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONArray
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import unnamed.setRoundedCorners
import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.toast.ToastUtils
import app.navigation.ActivityUtils
import app.upload.ContentPostHelper
import app.dynamic.binding.MediaItemBinder
import app.dynamic.detail.DynamicPublishViewModel
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.dialog.PkTypeSelectorDiaolog
import com.zenmerex.router.album.LocalMedia
import kotlinx.coroutines.launch

class PublishPKFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk
    }
    /**
     * Assigned only in loadData; validityObserver, messageOf and pkPerformClick all read it, so
     * using any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel2: DynamicPublishViewModel
    override fun loadData() {
        val textView = requireView().findViewById<TextView>(R.id.type_selected_tv)
        textView.setOnClickListener {
            //弹出选择pk类型的dialog
            val dialog = PkTypeSelectorDiaolog()
            dialog.showSafely(parentFragmentManager,PkTypeSelectorDiaolog::class.java.simpleName)
        }
        val imagevfinish = requireView().findViewById<ImageView>(R.id.imageView5)
        imagevfinish.setOnClickListener {
            val dialog = PkTypeSelectorDiaolog()
            dialog.showSafely(parentFragmentManager,PkTypeSelectorDiaolog::class.java.simpleName)
        }

        //获取viewmodel
        viewModel2 = ViewModelProvider(activity!!).get(DynamicPublishViewModel::class.java)
        //监听tag 的改变
        viewModel2.tagCount.observe(
            this,
            {
                (requireView().findViewById<TextView>(R.id.type_selected_tv).apply {
                    // tagCount.first is the label shown here; pkPerformClick sends tagCount.second
                    // as the category.
                    text = it.first
                })
            }
        )

        setRoundedCorners(
            requireView().findViewById(R.id.resources_1_iv),
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_6)
        )
        setRoundedCorners(
            requireView().findViewById(R.id.resources_2_iv),
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_6)
        )

        // Starting with null runs the callback at once, which clears the first side of
        // selectedPair and binds an empty slot whose add listener opens the picker.
        updateMediaSlot(null, requireView().findViewById(R.id.resources_1_iv)) {
            val pair = viewModel2.selectedPair.value
            // Only the first side is replaced; the second is copied from the current pair, or null
            // if no pair exists yet.
            viewModel2.selectedPair.value = Pair(it,pair?.second)
        }

        updateMediaSlot(null, requireView().findViewById(R.id.resources_2_iv)) {
            val pair = viewModel2.selectedPair.value
            viewModel2.selectedPair.value = Pair(pair?.first,it)
        }

        requireView().findViewById<EditText>(R.id.editTextTextMultiLine1).apply {
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // currentPair holds both option texts, and each watcher rewrites only its own
                    // side, so the first box sets first and the second box sets second.
                    viewModel2.currentPair = Pair(s.toString(),viewModel2.currentPair.second)
                    // The first element of toggleState is true only when messageOf finds nothing
                    // missing; the listener is passed along with it.
                    viewModel2.toggleState.value = Pair(messageOf().isEmpty(),pkPerformClick)
                }

            })
        }
        requireView().findViewById<EditText>(R.id.editTextTextMultiLine2).apply {
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    viewModel2.currentPair = Pair(viewModel2.currentPair.first,s.toString())
                    viewModel2.toggleState.value = Pair(messageOf().isEmpty(),pkPerformClick)
                }

            })
        }

        //最大值
        viewModel2.maxCount.value = 30

        // The same observer handles three sources of different types; LiveData also calls it with
        // any value already set when observing starts.
        viewModel2.tagCount.observe(this,validityObserver)
        viewModel2.selectedPair.observe(this,validityObserver)
        viewModel2.keyword.observe(this,validityObserver)

    }
    /**
     * Typed as Observer<Any> because it ignores the value; it reads viewModel2 only when called,
     * so creating it at construction is fine.
     */
    private val validityObserver = Observer<Any> {
        viewModel2.toggleState.value = Pair(messageOf().isEmpty(),pkPerformClick)
    }

    // Returns an empty string when both texts and both images are set, otherwise the hint to show
    private fun messageOf(): String {

        val currentPair = viewModel2.currentPair
        val message = if (currentPair.first.isNullOrEmpty() || currentPair.second.isNullOrEmpty()){
            "请输入内容"
        } else {
            ""
        }

       val selectedPair=viewModel2.selectedPair.value
       // The image check runs last and returns early, so it wins: with both texts filled but the
       // second image null, the image hint is returned.
       if (selectedPair?.first == null ||selectedPair.second == null){
           return "请选择图片"
       }

        return message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Sent as the second element of toggleState, so whatever observes that state receives this
     * handler.
     */
    var pkPerformClick = View.OnClickListener {
        val message = messageOf()
        if (message.isNotEmpty()){
            ActivityUtils.showToast(this, message)
        }else{
            //禁止重复点击
            it.isClickable = false
            // 获取标签
            val topic_ids = viewModel2.selectedIds.joinToString(",") { it }
            // 整理图片  文字
            val publish_dynamic = viewModel2.keyword.value
            // With no result pair, an empty collection id is sent.
            val collection_id = viewModel2.resultPair.value?.first ?: ""
            val argumentMap = mapOf(
                "post_type" to DynamicPublishViewModel.modeVideo,
                "description" to publish_dynamic.toString(),
                "topic_ids" to topic_ids,
                "category" to viewModel2.tagCount.value?.second.toString(),
                "options" to JSONArray(listOf(viewModel2.currentPair.first, viewModel2.currentPair.second)).toString(),
                "at_collection_id" to collection_id,
            )

            // These !! calls do not throw on this path, because messageOf has just confirmed that
            // both images are non-null.
            ContentPostHelper.uploadFeedPosts(
                argumentMap,
                listOf(viewModel2.selectedPair.value!!.first!!,viewModel2.selectedPair.value!!.second!!)
            )
            KeyboardUtils.hideKeyboard(activity)
            viewModel2.onMediaChanged(
                listOf(viewModel2.selectedPair.value?.first, viewModel2.selectedPair.value?.second) as List<LocalMedia>
            )
            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_uploading))
            // 退出当前界面
            activity?.finish()
        }

        }

    /**
     * Opens the album picker for at most one item, preselecting the slot's current media if there
     * is one, inside the view model's scope.
     */
    private fun innerClick(media: LocalMedia?, targetView: View, callback: (LocalMedia?) -> Unit) {

            ActivityUtils.getViewModelScope(viewModel2).launch {
                val data = if (media == null) {
                    mutableListOf()
                } else {
                    listOf(media)
                }

                val selectedMediaList = viewModel2.fetchAlbum(
                    childFragmentManager,
                    1,
                    data
                )

                // A cancelled or empty pick leaves both the slot and the view model unchanged.
                if (selectedMediaList.isNullOrEmpty()) return@launch

                updateMediaSlot(selectedMediaList.firstOrNull(), targetView, callback)
            }
    }

    /**
     * Runs the callback before binding, so the view model already holds the new media when the
     * slot is redrawn.
     */
    private fun updateMediaSlot(media: LocalMedia?, targetView: View, callback: (LocalMedia?) -> Unit) {
        // 回调至view model
        callback(media)

        MediaItemBinder().apply {
            this.media = media
            dimensionRatio = "h,9:16"

            // Remove re-enters this method with null, which clears the view-model side and rebinds
            // the empty slot; this happens per click, not as recursion at bind time.
            removeClickListener = View.OnClickListener {
                updateMediaSlot(null,targetView,callback)
            }

            // The add and content listeners both capture this call's media, so the picker
            // preselects whatever the slot showed when it was bound.
            addClickListener = View.OnClickListener {
                innerClick(media, targetView, callback)
            }

            contentclickListener = View.OnClickListener {
                innerClick(media, targetView, callback)
            }

            bind(targetView)
        }
    }

    /**
     * Left empty; all view setup happens in loadData.
     */
    override fun initView(view: View) {
    }

}
