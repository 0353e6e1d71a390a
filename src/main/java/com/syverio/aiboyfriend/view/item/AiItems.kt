/*
 * Defines the cells of several companion screens on BaseItem: each gives a layout, a holder
 * factory and an onBind that copies the model onto the views. Choice state (checked star, selected
 * tab, answered option) lives on the models and shows only after the next bind, so callers must
 * notify the adapter. Cells with text fields write every edit back into the model through
 * TextWatchers, so the typed text survives recycling and can be read back with getText or
 * buildParams. Two ItemDecorations add the gaps for the dress row and for grids.
 */
package com.syverio.aiboyfriend.view.item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import android.graphics.Color
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import com.bumptech.glide.Glide
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.CreateWay
import com.syverio.aiboyfriend.model.FocusApi

private fun ImageView.load(url: String?) {
    // Every image cell goes through this, so each shows the same grey placeholder drawable until
    // Glide finishes loading.
    Glide.with(this).load(url).placeholder(R.drawable.bg_d8d8d8).into(this)
}

/** A star or a style to make the companion's look from; one of the list is picked at a time. */
class StarItem(val star: AiBoyFriendApi.Star, var isChecked: Boolean, private val adapter: ItemAdapter?) :
    BaseItem<StarItem.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_star)
        val check: View = itemView.findViewById(R.id.iv_star_checked)
        val name: TextView = itemView.findViewById(R.id.tv_star_name)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_star

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.image.load(star.avatar_url)
        holder.name.text = star.name
        holder.check.visibility = if (isChecked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Inside the loop, isChecked is this cell's value, read before the loop reaches it, so
            // this cell toggles and every other star is cleared. With A checked, tapping B leaves
            // only B checked; tapping B again leaves none.
            adapter?.models?.filterIsInstance<StarItem>()?.forEach { it.isChecked = it === this && !isChecked }
            // A full refresh rebinds every star, so the old and new check marks both redraw.
            adapter?.notifyDataSetChanged()
        }
    }
}

/** A line in place of a list that found nothing. */
class EmptyTipItem(private val text: String) : BaseItem<EmptyTipItem.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_empty_tip)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_empty_tip

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.text.text = text
    }
}

/** One of the companion's traits (age, sign, job...). */
class LabelModel(private val text: String) : BaseItem<LabelModel.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_label)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_label

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.text.text = text
    }
}

/** A way of making a companion, in SelectCreateBFDialogFragment. */
class CreateWayItem(val createWay: CreateWay) : BaseItem<CreateWayItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_create_way)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_create_way

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.text.text = createWay.name
    }
}

/** A task that raises the mood; its button opens where it is done. */
class MoodTaskItemModel(private val task: AiBoyFriendApi.MoodTask, private val onScheme: (String?) -> Unit) :
    BaseItem<MoodTaskItemModel.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_task_title)
        val desc: TextView = itemView.findViewById(R.id.tv_task_desc)
        val button: TextView = itemView.findViewById(R.id.tv_task_button)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_mood_task

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.title.text = task.title
        holder.desc.text = task.desc
        // A null or empty description takes no space.
        holder.desc.visibility = if (task.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.button.text = if (task.done) holder.itemView.context.getString(R.string.ai_bf_task_done) else task.button
        // A done task shows the done string in place of its button text, and a disabled button
        // does not deliver the click to onScheme.
        holder.button.isEnabled = !task.done
        holder.button.setOnClickListener { onScheme(task.scheme) }
    }
}

/** A line of what a mood stage gives. */
class MoodStateTxtItemModel(private val text: String) : BaseItem<MoodStateTxtItemModel.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_mood_state)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_mood_state_txt

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.text.text = text
    }
}

/** A sleep sound; its cover plays it. */
class AudioElementItem(val element: AiBoyFriendApi.AudioElement) : BaseItem<AudioElementItem.Holder>() {
    /** Where the sound's cover follows the player. */
    val scope: CoroutineScope = MainScope()

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.cover)
        val name: TextView = itemView.findViewById(R.id.name)

        // Returns the holder itself.
        fun binding() = this
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_audio_element

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.cover.load(element.cover_url)
        holder.name.text = element.name
    }
}

/** A sound to focus with. */
class VoiceItemViewModel(private val voice: FocusApi.Voice) : BaseItem<VoiceItemViewModel.VoiceItemHolder>() {
    class VoiceItemHolder(itemView: View) : ItemViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.iv_voice_cover)
        val name: TextView = itemView.findViewById(R.id.tv_voice_name)
    }

    fun getVoice() = voice

    override fun getLayoutRes() = R.layout.item_ai_bf_focus_voice

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { VoiceItemHolder(it) }

    override fun onBind(holder: VoiceItemHolder) {
        holder.cover.load(voice.cover)
        holder.name.text = voice.name
    }
}

/** A beauty effect to try on the picture. */
class FaceItem(val entry: AiBoyFriendApi.Value) : BaseItem<FaceItem.Holder>() {
    /**
     * Changed only through setChecked; the title colour follows on the next bind.
     */
    private var checked = false

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_face_icon)
        val title: TextView = itemView.findViewById(R.id.tv_face_title)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_face

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        holder.icon.load(entry.icon_url)
        holder.title.text = entry.title
        // Pink for the checked effect, white for the rest.
        holder.title.setTextColor(if (checked) Color.parseColor("#E55C9A") else Color.WHITE)
    }
}

/** A dress in the dress-up strip; cover marks the one shown. */
class DressItem(val dress: AiBoyFriendApi.Dress, private val height: Int) : BaseItem<DressItem.Holder>() {
    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_dress_cover)
        val title: TextView = itemView.findViewById(R.id.tv_dress_title)
        /**
         * Returns the holder itself.
         */
        val cover: Holder? get() = this
        val view: View = itemView.findViewById(R.id.view_dress_selected)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_dress

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        // The height given to the item is applied to each bound cell, so every dress in the strip
        // has the same height.
        holder.itemView.layoutParams = holder.itemView.layoutParams?.apply { this.height = this@DressItem.height }
        holder.image.load(dress.cover_url)
        holder.title.text = dress.title
    }
}

/** A dress in the dress list. */
class DressItemModel(val dress: AiBoyFriendApi.Dress) : BaseItem<DressItemModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_dress_cover)
        val title: TextView = itemView.findViewById(R.id.tv_dress_title)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_dress_model

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.image.load(dress.cover_url)
        holder.title.text = dress.title
    }
}

/** A tab of the dress list. */
class SubCategoryModel(val subCategory: AiBoyFriendApi.SubCategories, private var selected: Boolean) :
    BaseItem<SubCategoryModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_sub_category)
    }

    /**
     * Takes effect on the next bind, so the adapter has to be notified.
     */
    fun markSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_sub_category

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.text.text = subCategory.title
        // Pink text marks the selected tab, grey the others.
        holder.text.setTextColor(if (selected) Color.parseColor("#E55C9A") else Color.parseColor("#999999"))
    }
}

/** A picture to pick: one of the companion's, or one of the album's (with its id). */
class PictureItem(private val path: String?, private val id: Long? = null) : BaseItem<PictureItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_picture)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_picture

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.image.load(path)
    }
}

/** A question of the character test; answering it turns to the next page. */
class QuestionItemController(
    val question: AiBoyFriendApi.TestQuestion,
    private val total: Int,
    private val pager: ViewPager2
) : BaseItem<QuestionItemController.ViewHolder>() {
    /**
     * Starts at 0, so the first option is highlighted before any answer.
     */
    var selectedIndex = 0

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_question_title)
        val options: LinearLayout = itemView.findViewById(R.id.ll_question_options)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_question

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.title.text = question.question
        // The option views are rebuilt on every bind, so a recycled holder never keeps the options
        // of another question.
        holder.options.removeAllViews()
        question.options.forEachIndexed { index, option ->
            holder.options.addView(TextView(holder.itemView.context).apply {
                text = option.option
                // This setter takes sp, while the padding below is in raw pixels.
                textSize = 15f
                setPadding(24, 24, 24, 24)
                // The colour is fixed at bind time, so a tap changes it only after the cell is
                // bound again.
                setTextColor(if (index == selectedIndex) Color.parseColor("#E55C9A") else Color.WHITE)
                setOnClickListener {
                    selectedIndex = index
                    // The pager moves on only while its current page is below total. With total 5,
                    // a tap on page 4 goes to page 5, and a tap on page 5 stays.
                    if (pager.currentItem < total) pager.currentItem = pager.currentItem + 1
                }
            })
        }
    }
}

/** The last page of the character test: what he is called and does, then submit. */
class QuestionStyle2ItemController(private val fragmentManager: FragmentManager) : BaseItem<QuestionStyle2ItemController.ViewHolder>() {
    /**
     * Holds what was typed, keyed by "nickname", "job" and "hobby"; it outlives the holder.
     */
    private val values = mutableMapOf<String, String>()

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val nickname: EditText = itemView.findViewById(R.id.et_nickname)
        val job: EditText = itemView.findViewById(R.id.et_job)
        val hobby: EditText = itemView.findViewById(R.id.et_hobby)
        val submitBtn: View = itemView.findViewById(R.id.tv_submit)
        val binding: ViewHolder? get() = this
    }

    /** The fields filled in, for loverUpdate. */
    fun buildParams(): Map<String, String> = values.filterValues { it.isNotBlank() }

    override fun getLayoutRes() = R.layout.item_ai_bf_question_profile

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        listOf("nickname" to holder.nickname, "job" to holder.job, "hobby" to holder.hobby).forEach { (key, edit) ->
            edit.setText(values[key])
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null editable is stored as an empty string, which buildParams then drops.
                    values[key] = s?.toString().orEmpty()
                }
            })
        }
    }
}

/** The question being written for a decision. */
class TitleItem(private var text: String?, private val onFocus: () -> Unit) : BaseItem<TitleItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val edit: EditText = itemView.findViewById(R.id.et_decision_text)
        val close: View = itemView.findViewById(R.id.iv_decision_close)

        fun closeView() = close
        fun contentView(): View = edit
    }

    /**
     * An item never typed into, or set to null, gives an empty string.
     */
    fun getText() = text.orEmpty()

    override fun getLayoutRes() = R.layout.item_ai_bf_decision_title

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.edit.setText(text)
        // onFocus runs only when the field gains focus, not when it loses it.
        holder.edit.setOnFocusChangeListener { _, focus -> if (focus) onFocus() }
        holder.edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                text = s?.toString()
            }
        })
    }
}

/** One option of the question; label is its place ("选项一"...). */
class OptionItem(
    private var label: String,
    private var text: String?,
    private val focus: Boolean = false,
    private val onFocus: (() -> Unit)? = null
) : BaseItem<OptionItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.tv_option_label)
        val edit: EditText = itemView.findViewById(R.id.et_decision_text)
        val delete: View = itemView.findViewById(R.id.iv_decision_close)
        /**
         * The watcher added in the last bind, kept so the next bind can remove it from the reused
         * EditText.
         */
        var watcher: TextWatcher? = null

        fun deleteView() = delete
        fun contentView(): View = edit
    }

    /**
     * Empty when nothing has been typed.
     */
    fun getText() = text.orEmpty()

    /**
     * Shows only after the next bind.
     */
    fun setLabel(label: String) {
        this.label = label
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_decision_option

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.label.text = label
        // The holder may come from another OptionItem; without removing its watcher, the setText
        // below would write this option's text into that other model.
        holder.watcher?.let { holder.edit.removeTextChangedListener(it) }
        holder.edit.setText(text)
        // Focus is requested on every bind while focus is true.
        if (focus) holder.edit.requestFocus()
        holder.edit.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocus?.invoke() }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                text = s?.toString()
            }
        }
        holder.watcher = watcher
        holder.edit.addTextChangedListener(watcher)
    }
}

/** Adds an option. */
class AddOptionItem : BaseItem<AddOptionItem.ViewHolder>() {
    /**
     * Nothing is bound here; the add view and the whole cell are reached through addView() and
     * contentView().
     */
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        private val add: View = itemView.findViewById(R.id.tv_add_option)

        fun addView(): View = add
        fun contentView(): View = itemView
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_decision_add_option

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }
}

/** The gaps of the dress row. */
object DressItemDecoration {
    /** A gap after each dress but the last. */
    class Spacing(private val gap: Int = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8)) : RecyclerView.ItemDecoration() {
        /**
         * Nothing is bound here; the add view and the whole cell are reached through addView() and
         * contentView().
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With 4 items, last is 3, so positions 0 to 2 get the right gap and the last cell
            // none. With no adapter or no items, last is -1, and no position is below it.
            val last = (parent.adapter?.itemCount ?: 0) - 1
            if (parent.getChildAdapterPosition(view) < last) outRect.right = gap
        }
    }
}

/** Even gaps between the cells of a grid of [spanCount] columns, and at its sides when [includeEdge]. */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {
    /**
     * Each gap is shared between the two cells beside it, so every gap adds up to spacing and
     * every cell gets the same share. With includeEdge, 3 columns and spacing 30, the left/right
     * insets are 30/10, 20/20 and 10/30. Without includeEdge they are 0/20, 10/10 and 20/0.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position < 0) return
        // Columns come from the position alone, so every cell is taken to fill exactly one span.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // With edges, the first row also gets a top gap and every cell gets a bottom gap.
            // Without edges, only rows after the first get a top gap.
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
