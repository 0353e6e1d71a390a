/*
 * Builds the form for publishing a scored post with images, dimension labels and a category,
 * keeping the form state in an activity-scoped PkViewModel. MediaAdapter shows selectedMedia in a
 * ViewPager2, where a null entry stands for the slot that adds media. Album results and removals
 * are copied into scoreMediaSelected. Each dimension row writes its quoted text into
 * scoreDimensionalitys at the row's current index in the container. Changes to the observed values
 * rerun validation and push validity plus scorePerformClick through publishState; that listener
 * uploads the post and finishes the activity.
 */
package com.zenmerex.dynamic

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.option.AlbumOption
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.Album

import core.app.Logger
import core.app.publish.MediaItemView
import core.app.publish.PkViewModel
import core.app.upload.task.UploadManager
import core.common.util.ActivityUtils
import core.common.util.UIUtils
import core.common.util.toast.AppToast

import me.relex.circleindicator.CircleIndicator3

class PublishScoreFragment : BaseTabOptionSimpleFragment() {


    /**
     * Starts with one null entry so the pager shows a single item before anything is picked; the
     * adapter edits this same list in place.
     */
    private var selectedMedia: MutableList<LocalMedia?> = mutableListOf(null)
    inner class MediaAdapter(private var medias: MutableList<LocalMedia?>) :
        RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {
        // Aspect ratio passed to each MediaItemView; stays "h,3:4" unless exactly one image was
        // chosen.
        var ratio = "h,3:4"
        inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        // Opens the picker with the camera and compression on and up to 9 items, preselecting the
        // current non-null media.
        private fun openAlbum() {
            Album.openAlbum(
                AlbumOption(
                    isCamera = true,
                    isCompress = true,
                    maxSelectNum = 9,
                    selectedMedia = getSelectedMedia(),
                    confirmText = "下一步"
                )
            ) { result ->
                medias.clear()
                // The result replaces every entry, so the null slot goes away. A single 1080x1920
                // image sets the ratio to "h,1080:1920"; any other count keeps "h,3:4".
                medias.addAll(result)
                // 单张图片时按图片宽高比展示
                ratio = if (result.size == 1) {
                    "h,${result.first().width}:${result.first().height}"
                } else {
                    "h,3:4"
                }
                // The list is changed in place, so the value is assigned back to itself to make
                // LiveData notify observers, which rechecks the publish state.
                viewModel2.scoreMediaSelected.value?.clear()
                viewModel2.scoreMediaSelected.value?.addAll(result)
                viewModel2.scoreMediaSelected.value = viewModel2.scoreMediaSelected.value
                // The indicator is rebuilt with one dot per result, the first one selected, and
                // then rebound to the pager.
                requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator)
                    .createIndicators(result.size, 0)
                requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator)
                    .setViewPager(requireView().findViewById(R.id.scrore_resources_viewpage))
                notifyDataSetChanged()
            }
        }

        // Copies only the real media and leaves out the null slot, for use as the picker's
        // preselection.
        fun getSelectedMedia(): MutableList<LocalMedia> {
            return medias.filterNotNull().toMutableList()
        }

        fun getMedias() = medias


        // A new MediaItemView is created on every bind and attached to the holder's view; tapping
        // add or the content both reopen the album.
        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            val mediaItemView = MediaItemView()
            mediaItemView.setRatio(ratio)
            mediaItemView.setMedia(medias[position])
            mediaItemView.setAddClickListener {
                openAlbum()
            }
            mediaItemView.setRemoveClickListener {
                // Removes the shown media from both the adapter list and scoreMediaSelected, then
                // reassigns the value so observers are notified.
                medias.remove(mediaItemView.getMedia())
                mediaItemView.getMedia()?.let { viewModel2.scoreMediaSelected.value?.remove(it) }
                viewModel2.scoreMediaSelected.value = viewModel2.scoreMediaSelected.value
                // When the last item is removed, a null entry is put back so the pager still has
                // an item to show.
                if (medias.size == 0) {
                    medias.add(null)
                }
                notifyDataSetChanged()
            }
            mediaItemView.setContentclickListener {
                openAlbum()
            }
            mediaItemView.bind(holder.itemView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            val inflate =
                LayoutInflater.from(parent.context).inflate(R.layout.item_graphic, parent, false)
            // ViewPager2 requires its pages to fill the pager, so both dimensions are
            // MATCH_PARENT.
            inflate.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return MediaViewHolder(inflate)
        }

        override fun getItemCount(): Int = medias.size

    }

    lateinit var viewModel2: PkViewModel
    /**
     * Shared by the four LiveData observed in setupViews, so a change in any of them recomputes
     * the publish state.
     */
    private val dataObserver = Observer<Any> {
        updatePublishButton()
    }

    /**
     * Validates again when tapped; on an error only the message is shown.
     */
    var scorePerformClick = View.OnClickListener {
        val validationError = getValidationError()
        if (validationError.isNotEmpty()) {
            Logger.showMessage(this@PublishScoreFragment, validationError)
        } else {
            // Passing validation means scoreMediaSelected is non-null and non-empty here.
            val images = viewModel2.scoreMediaSelected.value!!.map { UploadManager.instance.createFile(it) }
            // Topic ids are sent as one comma-separated string, for example ids 5 and 9 give
            // "5,9".
            val topIds = viewModel2.selectedTopics.joinToString(",") { it.mTopic.id }
            val content = viewModel2.description.value.toString()
            // Blank dimension slots are dropped and the entries, which are already quoted, are
            // wrapped in brackets. Rows holding a, nothing and b therefore give ["a","b"].
            val pubOb = UploadManager.instance.createRequestObject(
                "dynamic",
                mapOf(
                    "post_type" to 4.toString(),
                    "description" to content,
                    "topic_ids" to topIds,
                    "category" to viewModel2.selectedCategory.value?.second.toString(),
                    "options" to viewModel2.scoreDimensionalitys.value!!.filter { !it.isNullOrEmpty() }
                        .joinToString(",", "[", "]")
                )
            )
            val post = UploadManager.instance.buildUploadRequest(pubOb, images.toTypedArray())
            // The request is prepared and queued, and the activity is finished before the
            // uploading toast is shown.
            post.prepare()
            UploadManager.enqueue(post)
            ActivityUtils.beforeFinish(activity)
            activity?.finish()
            AppToast.show(UIUtils.getString(R.string.meteor_uploading))
        }
    }


    /**
     * Walks up the parent chain recursively and returns the first ScrollView; a null start returns
     * null.
     */
    private fun findScrollViewOf(v: View?): ScrollView? {
        if (v == null) {
            return null
        }
        if (v is ScrollView) {
            return v
        } else {
            return findScrollViewOf(v.parent as View)
        }
    }

    /**
     * The index is the container's child count at insert time. A "" entry is appended so that
     * the watcher has a slot to fill at the row's current position.
     */
    private fun addDimensionalityInput(index: Int) {
        val inputView =
            layoutInflater.inflate(
                R.layout.item_dimensionality_input,
                requireView().findViewById(R.id.dimensionality_input_container),
                false
            )
        viewModel2.scoreDimensionalitys.value?.add("")
        inputView.findViewById<EditText>(R.id.dimensionality_input_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(title: Editable?) {
                    // 维度内容带引号保存，发布时拼成数组
                    val position = requireView().findViewById<LinearLayout>(
                        R.id.dimensionality_input_container
                    ).indexOfChild(inputView)
                    val text = title?.toString().orEmpty()
                    // The row's index is looked up on each edit, because removing an earlier row
                    // shifts later rows and their list slots together; a detached row gives -1 and
                    // is ignored.
                    if (position >= 0) {
                        // Backslashes are escaped before quotes so the added escapes aren't
                        // doubled. Typing a"b stores "a\"b" with its surrounding quotes, and an
                        // empty field stores "" so publish and validation skip it.
                        viewModel2.scoreDimensionalitys.value?.set(
                            position,
                            if (text.isEmpty()) "" else "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                        )
                        viewModel2.scoreDimensionalitys.value = viewModel2.scoreDimensionalitys.value
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        // Only a row inserted into an empty container hides its remove button, so the first row
        // can't be removed.
        inputView.findViewById<View>(R.id.dimensionality_remove_btn)
            .visibility = if (index == 0) View.GONE else View.VISIBLE
        inputView.findViewById<View>(R.id.dimensionality_remove_btn)
            .setOnClickListener {
                // The index is read before removeView, because afterwards the row is no longer a
                // child and would give -1.
                val position = requireView().findViewById<LinearLayout>(
                    R.id.dimensionality_input_container
                ).indexOfChild(inputView)
                requireView().findViewById<LinearLayout>(
                    R.id.dimensionality_input_container
                ).removeView(inputView)
                // Removing a row drops the count below 4, which enables the add button again.
                requireView().findViewById<RadioButton>(R.id.add_dimensionality_btn).isEnabled =
                    requireView().findViewById<LinearLayout>(
                        R.id.dimensionality_input_container
                    ).childCount < 4
                // The list entry is removed only when that index exists in the list.
                if (position >= 0 && viewModel2.scoreDimensionalitys.value!!.size > position) {
                    viewModel2.scoreDimensionalitys.value?.removeAt(position)
                }
            }
        // Each row is full width and dp_22 tall, with a dp_15 gap below it.
        requireView().findViewById<LinearLayout>(
            R.id.dimensionality_input_container
        ).addView(inputView, LinearLayout.LayoutParams(-1, resources.getDimensionPixelOffset(
            R.dimen.dp_22
        )).apply {
            bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_15)
        })
        // At 4 rows the add button is disabled, which caps the dimensions at four.
        requireView().findViewById<RadioButton>(R.id.add_dimensionality_btn).isEnabled =
            requireView().findViewById<LinearLayout>(
                R.id.dimensionality_input_container
            ).childCount < 4
        // Posted so it runs after the new row is laid out; the nearest ScrollView above the
        // fragment's root then scrolls to the bottom.
        this@PublishScoreFragment.view?.post {
            this@PublishScoreFragment.requireView()
                .run { findScrollViewOf(this) }
                ?.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Each failing check overwrites the message before it, so missing media wins over missing
     * dimensions, which wins over category. A null category passes, and an empty result means the
     * form is valid.
     */
    private fun getValidationError(): String {
        var validationError = ""
        if (viewModel2.selectedCategory.value?.second == 0) {
            validationError = "请选择类型"
        }
        // Only non-empty rows count, so a form whose rows are all blank fails.
        if (viewModel2.scoreDimensionalitys.value?.filter { !it.isNullOrEmpty() }!!
                .isEmpty()) {
            validationError = "请输入维度内容"
        }
        if (viewModel2.scoreMediaSelected.value.isNullOrEmpty()) {
            validationError = "请选择图片"
        }
        return validationError
    }

    private fun updatePublishButton()  {
        // Sends validity together with the click listener through publishState.
        viewModel2.publishState.value = Pair(getValidationError().isEmpty(), scorePerformClick)
    }

    override fun getLayoutId() = R.layout.fragment_score

    override fun setupViews() {
        // Taken from the activity, so its state is shared with everything else scoped to that
        // activity.
        viewModel2 = ViewModelProvider(requireActivity())[PkViewModel::class.java]
        // The label and the icon next to it both open the type selector dialog.
        requireView().findViewById<TextView>(R.id.type_selected_tv).setOnClickListener {
            val frag = PkTypeSelectorDiaolog()
            frag.showDialog(
                parentFragmentManager,
                PkTypeSelectorDiaolog::class.java.simpleName
            )
        }
        requireView().findViewById<ImageView>(R.id.imageView5).setOnClickListener {
            val frag = PkTypeSelectorDiaolog()
            frag.showDialog(
                parentFragmentManager,
                PkTypeSelectorDiaolog::class.java.simpleName
            )
        }
        viewModel2 = ViewModelProvider(requireActivity())[PkViewModel::class.java]
        viewModel2.selectedCategory.observe(this, Observer {
            // Shows the first value of the category pair; the second value is the one sent on
            // publish and checked against 0.
            requireView().findViewById<TextView>(R.id.type_selected_tv).text = it.first
        })
        MediaAdapter(selectedMedia).also {
            requireView().findViewById<ViewPager2>(R.id.scrore_resources_viewpage).adapter = it
        }
        requireView().findViewById<RadioButton>(R.id.add_dimensionality_btn)
            .setOnClickListener {
                addDimensionalityInput(requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).childCount)
            }
        // The first row gets index 0, so it has no remove button. It is added before the observers
        // are attached.
        addDimensionalityInput(requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).childCount)
        viewModel2.inputLimit.value = 30
        // These observers are bound to the fragment's lifecycle, not the view's.
        viewModel2.scoreDimensionalitys.observe(this@PublishScoreFragment, dataObserver)
        viewModel2.scoreMediaSelected.observe(this@PublishScoreFragment, dataObserver)
        viewModel2.selectedCategory.observe(this@PublishScoreFragment, dataObserver)
        viewModel2.description.observe(this@PublishScoreFragment, dataObserver)
    }


    /**
     * Intentionally empty; all setup happens in setupViews.
     */
    override fun onViewReady(view: View) {

    }
}
