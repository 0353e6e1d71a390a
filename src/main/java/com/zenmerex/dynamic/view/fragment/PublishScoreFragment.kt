/*
 * Builds the form for publishing a scoring post, where the user picks a type, enters up to four
 * scoring dimensions and attaches up to nine media items before submitting. All form state lives
 * in a DynamicPublishViewModel shared with the host activity. scoreDimension holds one string per
 * input row, scoreMedias holds the picked media, and tagCount holds the chosen type. loadData must
 * run first: it obtains the view model, wires the views and adds the first row, and later helpers
 * depend on it. Each change to the watched LiveData re-runs validate() and publishes the result
 * with the submit listener through toggleState.
 */
package com.zenmerex.dynamic.view.fragment

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.dialog.PkTypeSelectorDiaolog
import com.zenmerex.router.album.LocalMedia

import app.navigation.ActivityUtils
import app.dynamic.binding.MediaItemBinder
import app.dynamic.detail.DynamicPublishViewModel
import app.upload.ContentPostHelper
import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.toast.ToastUtils

import kotlinx.coroutines.launch

import me.relex.circleindicator.CircleIndicator3
import unnamed.setRoundedCorners
import unnamed.setSize

import java.util.regex.Pattern

/**
 * Rows in dimensionality_input_container and entries in scoreDimension are kept index-aligned, so
 * a row's position in the container is also its slot in the list.
 */
class PublishScoreFragment : BaseTabOptionSimpleFragment() {


    lateinit var viewModel2: DynamicPublishViewModel
    /**
     * Starts with one null entry so the pager shows a single empty page before any media is
     * chosen; the remove handler puts the null back when the list empties.
     */
    private val medias: MutableList<LocalMedia?> = mutableListOf(null)
    override fun getLayoutId(): Int {
        return R.layout.fragment_score
    }

    override fun initView(view: View) {

    }

    /**
     * viewModel2 is obtained from the activity, so this fragment shares its state with the host
     * and with the type selector dialog.
     */
    override fun loadData() {
        viewModel2 = ViewModelProvider(activity!!).get(
            DynamicPublishViewModel::class.java
        )
        requireView().findViewById<TextView>(R.id.type_selected_tv).setOnClickListener {
            PkTypeSelectorDiaolog().showSafely(
                this@PublishScoreFragment.parentFragmentManager,
                PkTypeSelectorDiaolog::class.java.simpleName
            )
        }
        requireView().findViewById<ImageView>(R.id.imageView5).setOnClickListener {

            PkTypeSelectorDiaolog().showSafely(
                this@PublishScoreFragment.parentFragmentManager,
                PkTypeSelectorDiaolog::class.java.simpleName
            )
        }
        viewModel2 = ViewModelProvider(activity!!).get(
            DynamicPublishViewModel::class.java
        )
        // tag.first is the label shown in the selector; tag.second is the category id that
        // validate() and submit read.
        viewModel2.tagCount.observe(this){ tag->
            requireView().findViewById<TextView>(R.id.type_selected_tv).text=tag.first
        }
        requireView().findViewById<ViewPager2>(R.id.scrore_resources_viewpage).adapter= Page2Adapter(medias)
        requireView().findViewById<ViewPager2>(R.id.scrore_resources_viewpage).setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
        requireView().findViewById<RelativeLayout>(R.id.add_dimensionality_btn).isEnabled = false
        // Adds a row at the end, then disables and highlights every row that already has text, so
        // only the newest row stays editable.
        requireView().findViewById<RelativeLayout>(R.id.add_dimensionality_btn).setOnClickListener {
            // 添加新的输入框
            val count = requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).childCount
            addDimensionInput(count)
            // 锁定已填写内容的输入框
            val  valids: MutableList<EditText> = findInputViews(R.id.dimensionality_input_edit, EditText::class.java)
            for (view in valids) {
                val text = view.text
                if(!text.isNullOrEmpty()){
                    view.isEnabled=false
                    view.setBackgroundColor(Color.parseColor("#FFF7CC"))
                    view.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
                }
            }

            // Skips index 0 so the first row never shows its remove button.
            findInputViews(R.id.dimensionality_remove_btn, View::class.java).forEachIndexed { index, _ ->
                if(index>0){
                    it.setVisibility(View.VISIBLE)
                }
            }
        }
        // 初始添加一个输入框
        val count = requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).childCount
        addDimensionInput(count)
        viewModel2.maxCount.value = 30
        // All four sources share one observer, so any change to dimensions, media, type or
        // description re-checks whether submitting is allowed.
        viewModel2.scoreDimension.observe(this, refreshObserver)
        viewModel2.scoreMedias.observe(this, refreshObserver)
        viewModel2.tagCount.observe(this, refreshObserver)
        viewModel2.keyword.observe(this, refreshObserver)
    }

    /**
     * index is the current child count; 0 marks the first row, whose remove button stays hidden.
     */
    private fun addDimensionInput(index: Int) {
        val inflater = layoutInflater
        val itemView = inflater.inflate(
            R.layout.item_dimensionality_input,
            requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container),
            false
        )
        // Appends an empty slot for the new row. Reassigning the same list afterwards makes
        // LiveData notify observers, which an in-place add alone would not do.
        viewModel2.scoreDimension.value?.add("")
        viewModel2.scoreDimension.value = viewModel2.scoreDimension.value

        itemView.findViewById<EditText>(R.id.dimensionality_input_edit).apply {
            setFilters(arrayOf(emojiFilter))
            setSmallHint(this, "请填写评分维度 (如 颜值)", 11)
        }
        // 输入框变更监听
        itemView.findViewById<EditText>(R.id.dimensionality_input_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // The position is looked up when the text changes rather than captured at
                // creation, so it stays correct after rows above it are removed.
                override fun afterTextChanged(s: Editable?) {
                    var txt = s.toString()
                    val position = requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).indexOfChild(itemView)
                    if (txt.isEmpty()) {
                        viewModel2.scoreDimension.value?.set(position, txt)
                        viewModel2.scoreDimension.value = viewModel2.scoreDimension.value
                        updateAddButtonState()
                    } else {
                        // The check runs against the whole list, including this row's previous
                        // value. A duplicate is cleared, and the slot is stored as "", so the next
                        // add stays disabled until the row is refilled.
                        if (viewModel2.scoreDimension.value?.contains(txt)!!) {
                            ActivityUtils.showToast(this,"维度不能重复")
                            itemView.findViewById<EditText>(R.id.dimensionality_input_edit).setText("")
                            txt = ""
                        }
                        viewModel2.scoreDimension.value?.set(position, txt)
                        viewModel2.scoreDimension.value = viewModel2.scoreDimension.value
                        updateAddButtonState()
                    }

                }
            })



        // 删除按钮点击事件
        itemView.findViewById<View>(R.id.dimensionality_remove_btn).apply {
            visibility = if (index == 0) View.GONE else View.VISIBLE
            // The view is removed first, then its slot in scoreDimension, so later rows shift down
            // one index in both places together.
            setOnClickListener {
            val position = requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).indexOfChild(itemView)
            requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).removeView(itemView)
            // Removes the slot only if this row's current position still exists in the list.
            if(viewModel2.scoreDimension.value!!.size > position) {
                viewModel2.scoreDimension.value?.removeAt(position)
                viewModel2.scoreDimension.value = viewModel2.scoreDimension.value
            }
                updateAddButtonState()
            }
        }
        // 添加到容器
        requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).addView(
            itemView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_34)
            ).apply {
                bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_15)
            })


        updateAddButtonState()


    }

    /**
     * Below four rows the add button gets the dp_34 size; at four or more it is collapsed to zero.
     * In every case it is enabled only when no row is empty.
     */
    private fun updateAddButtonState() {
        val addDimensionalityBtn: RelativeLayout = requireView().findViewById<RelativeLayout>(R.id.add_dimensionality_btn)
        val linearLayout1 = requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container)
        val count = linearLayout1
        if (count.childCount < 4) {
            addDimensionalityBtn.setSize(
                0f,
                resources.getDimensionPixelOffset(
                    R.dimen.dp_34
                ).toFloat()
            )
        } else {
            addDimensionalityBtn.setSize(0f, 0f)
        }
        val list: MutableList<EditText> = findInputViews(R.id.dimensionality_input_edit, EditText::class.java)
        val hasEmpty = list.any { it.text.isNullOrEmpty() }
        addDimensionalityBtn.isEnabled = !hasEmpty
    }

    /**
     * Returns the view with the given id from each row, in container order. The cast is unchecked,
     * so c must match the real view type.
     */
    fun <T : View> findInputViews(viewIds: Int, c: Class<T>): MutableList<T> {
        val views = mutableListOf<T>()
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container).childCount) {
            val itemView = this@PublishScoreFragment.requireView().findViewById<LinearLayout>(R.id.dimensionality_input_container)
                .getChildAt(i)
            @Suppress("UNCHECKED_CAST")
            val targetView = itemView.findViewById<View>(viewIds) as T
            views.add(targetView)
        }
        return views.toMutableList()
    }

    /**
     * Runs only when validate() returns "". The tapped view is made unclickable so a second tap
     * cannot submit again.
     */
    var scorePerformClick = View.OnClickListener {
        validate().let {
            if (it.isNotEmpty()) {
                ActivityUtils.showToast(this, it)
                return@OnClickListener
            }
        }
        it.isClickable=false
        val topicIds = viewModel2.selectedIds.joinToString(",") {
            it
        }
        val description = viewModel2.keyword.value
        val category = viewModel2.tagCount.value?.second
        // Builds a JSON-style string array from the non-empty dimensions. For example, ["a", "",
        // "x\"y"] becomes ["a","x\"y"]. Backslashes are escaped before quotes so the added escape
        // characters are not doubled.
        val options = viewModel2.scoreDimension.value!!.filterNot { it.isNullOrEmpty() }.joinToString(",", prefix = "[",postfix="]") {
            "\"${it.replace("\\", "\\\\").replace("\"", "\\\"")}\""
        }
        // An absent collection pair is sent as an empty string rather than omitted.
        val atCollectionId = viewModel2.resultPair.value?.first ?: ""
        val params = mapOf<String, String>(
            "post_type" to DynamicPublishViewModel.modeMixed,
            "description" to description.toString(),
            "topic_ids" to topicIds,
            "category" to category.toString(),
            "options" to options,
            "at_collection_id" to atCollectionId
        )
        // The upload is only started here. The activity finishes right after, and the toast
        // reports uploading, not success.
        ContentPostHelper.uploadFeedPosts(
            params,
            viewModel2.scoreMedias.value!!,
        )
        KeyboardUtils.hideKeyboard(activity)
        viewModel2.onMediaChanged(viewModel2.scoreMedias.value)
        activity?.finish()
        ToastUtils.showToastCatching( ResourceUtils.getString(R.string.meteor_uploading))
    }

    /**
     * Each failing check overwrites the earlier message, so when several fail, the last one (no
     * media) is shown. A null tagCount does not equal 0, so it passes the type check.
     */
    private fun validate(): String {
        var toast = ""
        if (viewModel2.tagCount.value?.second == 0) {
            toast = "请选择类型"
        }
        if (viewModel2.scoreDimension.value!!.filterNot { it.isNullOrEmpty() }.isEmpty()) {
            toast = "请输入维度内容"
        }
        if (viewModel2.scoreMedias.value.isNullOrEmpty()) {
            toast = "请选择图片"
        }
        return toast
    }

    private val refreshObserver = Observer<Any> {
        updateSubmitState()
    }

    private fun updateSubmitState() {
        // Publishes whether the form is valid, together with the listener to run on submit, for
        // whoever observes toggleState.
        viewModel2.toggleState.value = Pair(validate().run { isEmpty() }, scorePerformClick)
    }


    /**
     * Rejects a whole insertion (returns "") if it contains a character in the listed emoji
     * ranges, or if the result would be over 8 characters. Returning null keeps the input as
     * typed.
     */
    val emojiFilter = object : InputFilter {
        private val emoji = Pattern.compile(
            "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
            Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE
        )

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val matcher = emoji.matcher(source)
            if (matcher.find()) {
                ActivityUtils.showToast(this,"不支持输入表情")
                return ""
            } else if ((end - start) + dest!!.length - (dend - dstart) > 8) {
                ActivityUtils.showToast(this,"最长可输入8个文字")
                return ""
            }
            return null
        }
    }

    /**
     * smallSize is applied in dip, so the hint shrinks without changing the size of typed text.
     */
    fun setSmallHint(editText: EditText, hintText: String, smallSize: Int) {
        // 创建一个 SpannableString 对象，用于设置 hint 文本
        val spannableHint = SpannableString(hintText)

        // 设置 SpannableString 中的字体大小
        spannableHint.setSpan(
            AbsoluteSizeSpan(smallSize, true), // 第一个参数为字体大小，第二个参数为是否以 dip 为单位
            0,
            spannableHint.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 将 SpannableString 设置为 EditText 的 hint
        editText.hint = SpannedString(spannableHint)
    }

    inner class Page2Adapter(var medias: MutableList<LocalMedia?>) : RecyclerView.Adapter<Page2Adapter.PageViewHolder>(){
        /**
         * The "h," prefix fixes the width and derives the height from the ratio. The default of
         * 3:4 applies for zero or several media.
         */
        var aspectRatio = "h,3:4"
        private fun getNonNullMedias(): List<LocalMedia> {
            //            localMedia为null的不添加
            val list = mutableListOf<LocalMedia>()
            for (i in 0 until itemCount) {
                if (medias[i] != null) {
                    list.add(medias[i]!!)
                }
            }
            return list
        }

        /**
         * Opens the album picker in the view model's scope, passing a limit of 9 and the current
         * non-null media. An empty or null result leaves everything unchanged.
         */
        private fun addInnerClick() {
            val scope = ActivityUtils.getViewModelScope(this@PublishScoreFragment.viewModel2)
            scope.launch {
                val media = viewModel2.fetchAlbum(
                    this@PublishScoreFragment.childFragmentManager,
                    9,
                    getNonNullMedias()
                )
                if (media.isNullOrEmpty()) {
                    return@launch
                }
                medias.clear()
                medias.addAll(media)
                // A single item uses its own size. For example, 1080×1920 gives "h,1080:1920".
                aspectRatio = if (media.size == 1) {
                    "h,${media.first().width}:${media.first().height}"
                } else {
                    "h,3:4"
                }
                // The adapter list and scoreMedias are kept as separate lists, so both are
                // refilled. Reassigning the value then notifies the submit-state observer.
                viewModel2.scoreMedias.value?.clear()
                viewModel2.scoreMedias.value?.addAll(media)
                viewModel2.scoreMedias.value = viewModel2.scoreMedias.value
                // The indicator is rebuilt for the new page count and then hidden when there is at
                // most one page.
                this@PublishScoreFragment.requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).createIndicators(media.size,0)
                this@PublishScoreFragment.requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).setViewPager(this@PublishScoreFragment.requireView().findViewById<ViewPager2>(R.id.scrore_resources_viewpage))

                notifyDataSetChanged()
                if(medias.size==1||medias.size==0){
                    requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).visibility = View.GONE
                }else{
                    requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).visibility = View.VISIBLE
                }


            }
        }

        /**
         * A new binder is created on every bind. The add control and the content click both open
         * the picker.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val binder = MediaItemBinder()
            binder.dimensionRatio = aspectRatio
            binder.media = medias[position]

            binder.addClickListener = View.OnClickListener {
                addInnerClick()
            }
            binder.removeClickListener = View.OnClickListener {
                // Removes by object equality from both lists. When the last item goes, the null
                // placeholder is restored so the pager still shows the add page.
                medias.remove(binder.media)
                viewModel2.scoreMedias.value?.remove(binder.media)
                viewModel2.scoreMedias.value = viewModel2.scoreMedias.value
                if(medias.size==0){
                    medias.add(null)
                }
                notifyDataSetChanged()
                requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).createIndicators(medias.size,0)
                requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).setViewPager(this@PublishScoreFragment.requireView().findViewById<ViewPager2>(R.id.scrore_resources_viewpage))
                if(medias.size==1||medias.size==0){
                    requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).visibility = View.GONE
                }else{
                    requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator).visibility = View.VISIBLE
                }


            }
            binder.contentclickListener = View.OnClickListener {
                // The catch covers only starting the coroutine; exceptions thrown inside it are
                // not caught here.
                try {
                    addInnerClick()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            binder.bind(holder.itemView)

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_graphic, parent, false).also {
                    it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            return PageViewHolder(view)
        }

        /**
         * The null placeholder counts as a page, so the count is 1 before any media is picked.
         */
        override fun getItemCount(): Int {
           return medias.size

        }

        inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    }

}
