/*
 * Shows up to three selectable tags in one row, each as an icon cut by PolygonTransformation plus
 * a text label. onBind clears all three slots, then fills one slot per list entry at index 0 to 2
 * and gives its icon a click listener. Selection lives in the label's background: the highlight
 * drawable means selected and null means not. Each click toggles the background and reports the
 * group tag, the clicked tag and the new state through onSelectListener. The diff callbacks
 * compare items by list size and list contents.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.core.feature.databinding.TagListBinding
import app.image2.ImageLoader
import app.image2.PolygonTransformation
import app.list.BaseCellModel
import app.recycler.BaseItem
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi

class TagListItem2(
    val tag: HomeApi.Tag?,
    private val tagList: MutableList<HomeApi.TagX>
) : BaseCellModel<TagListItem2.TagListHolder>() {

    /**
     * Receives the group tag, the clicked TagX, and true when the tag became selected or false
     * when it was deselected; if this is null, a click only changes the highlight.
     */
    var onSelectListener: ((HomeApi.Tag?, HomeApi.TagX, Boolean) -> Unit)? = null

    object TagListHolderFactory : ViewHolderCreator<TagListHolder> {
        override fun create(itemView: View) = TagListHolder(itemView)
    }

    /**
     * Does-nothing listener that overwrites a listener left on a recycled slot, so an empty slot
     * cannot report a tag from an earlier bind.
     */
    object TagZeroPlaceholderClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    object TagOnePlaceholderClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }

    object TagTwoPlaceholderClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }


    /**
     * Toggles slot 0. State is read from the background, which onBind sets from isSelect, so the
     * two agree. Example: clicking an unselected slot sets the drawable and sends true; a second
     * click clears it and sends false.
     */
    class TagZeroClickListener(
        private val tagItem: HomeApi.TagX,
        private val item: TagListItem2,
        private val holder: TagListHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (holder.binding.textView0.background == null) {
                holder.binding.textView0.setBackgroundResource(R.drawable.background_bornline)
                item?.onSelectListener?.invoke(item.tag, tagItem, true)
            } else {
                holder.binding.textView0.setBackground(null)
                item?.onSelectListener?.invoke(item.tag, tagItem, false)

            }
        }
    }

    /**
     * Same toggle as slot 0, applied to textView1.
     */
    class TagOneClickListener(
        private val tagItem: HomeApi.TagX,
        private val item: TagListItem2,
        private val holder: TagListHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (holder.binding.textView1.background == null) {
                holder.binding.textView1.setBackgroundResource(R.drawable.background_bornline)
                item.onSelectListener?.invoke(item.tag, tagItem, true)
            } else {
                holder.binding.textView1.setBackground(null)
                item.onSelectListener?.invoke(item.tag, tagItem, false)
            }
        }

    }

    /**
     * Same toggle, applied to textView2.
     */
    class TagTwoClickListener(
        private val tagItem: HomeApi.TagX,
        private val item: TagListItem2,
        private val holder: TagListHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (holder.binding.textView2.background == null) {
                holder.binding.textView2.setBackgroundResource(R.drawable.background_bornline)
                item?.onSelectListener?.invoke(item.tag, tagItem, true)
            } else {
                holder.binding.textView2.setBackground(null)
                item?.onSelectListener?.invoke(item.tag, tagItem, false)
            }
        }

    }

    override fun onBind(holder: TagListHolder) {
        super.onBind(holder)
        // Reset every slot first: with a one-tag list, slots 1 and 2 would otherwise keep text,
        // images and listeners from the row this holder showed before.
        holder.binding.textView0.text = ""
        holder.binding.textView1.text = ""
        holder.binding.textView2.text = ""

        holder.binding.imageView0.setOnClickListener(TagZeroPlaceholderClickListener)
        holder.binding.imageView1.setOnClickListener(TagOnePlaceholderClickListener)
        holder.binding.imageView2.setOnClickListener(TagTwoPlaceholderClickListener)

        // The transparent image blanks each icon until ImageLoader fills it, and it stays on slots
        // that have no tag.
        holder.binding.imageView0.setImageResource(android.R.color.transparent)
        holder.binding.imageView1.setImageResource(android.R.color.transparent)
        holder.binding.imageView2.setImageResource(android.R.color.transparent)
        // Only indexes 0, 1 and 2 have views; entries from index 3 on match no branch of the when
        // and are skipped.
        tagList.forEachIndexed { index, tagItem ->
            when (index) {
                0 -> {
                    // Restore the highlight from the model, since a recycled holder may carry
                    // another row's background.
                    if (tagItem.isSelect) {
                        holder.binding.textView0.setBackgroundResource(R.drawable.background_bornline)
                    } else {
                        holder.binding.textView0.setBackground(null)
                    }
                    // The load is tied to the row view; the icon is center-cropped, then shaped by
                    // PolygonTransformation.
                    ImageLoader.with(holder.itemView)
                        .load(tagItem.icon)
                        .centerCrop()
                        .transform(PolygonTransformation())
                        .into(holder.binding.imageView0)


                    holder.binding.textView0.setText(tagItem.label)
                    // Set after the placeholder listener above, so a filled slot replaces it.
                    holder.binding.imageView0.setOnClickListener(
                        TagZeroClickListener(
                            tagItem,
                            this,
                            holder
                        )
                    )
                }

                1 -> {
                    if (tagItem.isSelect) {
                        holder.binding.textView1.setBackgroundResource(R.drawable.background_bornline)
                    } else {
                        holder.binding.textView1.setBackground(null)
                    }

                    ImageLoader.with(holder.itemView)
                        .load(tagItem.icon)
                        .centerCrop()
                        .transform(PolygonTransformation())
                        .into(holder.binding.imageView1)
                    holder.binding.textView1.setText(tagItem.label)
                    holder.binding.imageView1.setOnClickListener(
                        TagOneClickListener(
                            tagItem,
                            this,
                            holder
                        )
                    )
                }

                2 -> {
                    if (tagItem.isSelect) {
                        holder.binding.textView2.setBackgroundResource(R.drawable.background_bornline)
                    } else {
                        holder.binding.textView2.setBackground(null)
                    }
                    ImageLoader.with(holder.itemView)
                        .load(tagItem.icon)
                        .centerCrop()
                        .transform(PolygonTransformation())
                        .into(holder.binding.imageView2)
                    holder.binding.textView2.setText(tagItem.label)
                    holder.binding.imageView2.setOnClickListener(
                        TagTwoClickListener(
                            tagItem,
                            this,
                            holder
                        )
                    )
                }

            }
        }
    }

    override fun getLayoutRes() = R.layout.item_communitylist
    override fun createViewHolderFactory() = TagListHolderFactory


    class TagListHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if bind yields null for this row view.
         */
        val binding: TagListBinding = DataBindingUtil.bind(itemView)!!
    }

    /**
     * Contents match when the other item's list holds every tag of this one by TagX equality,
     * ignoring order. Example: this [a, b] and other [b, a, c] match.
     */
    override fun areContentsTheSame(item: BaseItem<*>) =
        (item as TagListItem2).tagList.containsAll(tagList)

    /**
     * Same item means another TagListItem2 with an equally long list; tag identity is not compared
     * here.
     */
    override fun isSameItem(item: BaseItem<*>) =
        item is TagListItem2 && item.tagList.size == tagList.size
}
