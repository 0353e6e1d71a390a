/*
 * Shows up to two child tags of an optional parent tag as a list cell, each as an icon with a
 * label whose background marks it as selected. onBind first clears the labels, images and click
 * listeners, then binds only entries 0 and 1 of tags and ignores any later entries. Clicking an
 * icon toggles its label background and reports the parent tag, the child tag and the new state
 * through onTagSelected. After binding, the toggled state is read from the view's background
 * rather than from TagX.isSelect, so it lives in the bound view until the next bind.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.image2.ImageLoader
import app.image2.PolygonTransformation
import app.list.BaseCellModel
import app.core.main.R
import app.core.main.databinding.TagListBinding
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.model.HomeApi.Tag
import com.zenmerex.handsome.model.HomeApi.TagX

class TagListItem(val tag:Tag?,private val tags: List<TagX>) : BaseCellModel<TagListItem.TagHolder>() {
    /**
     * The owner sets this callback; while it is null, clicks still toggle the background but
     * report nothing.
     */
    var onTagSelected : ((parentTag:Tag?,tag:TagX,isSelected:Boolean)->Unit)? = null

    override fun onBind(holder: TagHolder) {
        super.onBind(holder)

        holder.binding.firstLabel.text = ""
        holder.binding.secondLabel.text = ""
        // No-op listeners and empty images reset a recycled view before the tags are bound
        holder.binding.firstIcon.setOnClickListener(PlaceholderClickListenerOne)
        holder.binding.middleIcon.setOnClickListener(PlaceholderClickListenerTwo)
        holder.binding.secondIcon.setOnClickListener(PlaceholderClickListenerThree)
        holder.binding.firstIcon.setImageResource(android.R.color.transparent)
        holder.binding.middleIcon.setImageResource(android.R.color.transparent)
        holder.binding.secondIcon.setImageResource(android.R.color.transparent)
        // Index 0 fills the first slot and index 1 the second; with a single tag the second slot
        // stays blank and its icon keeps the no-op listener set above.
        tags.forEachIndexed { index, tagX ->
            when(index) {
                0 -> {
                    // isSelect only sets the starting background; the click listeners change the
                    // view later without writing back to tagX.
                    if (tagX.isSelect) {
                        holder.binding.firstLabel.setBackgroundResource(R.drawable.story_shot_size_bg_normal)
                    } else  {
                        holder.binding.firstLabel.background = null
                    }
                    ImageLoader.with(holder.itemView).load(tagX.icon).centerCrop().transform(PolygonTransformation())
                            .into(holder.binding.firstIcon)
                    holder.binding.firstLabel.text = tagX.label
                    holder.binding.firstIcon.setOnClickListener(FirstTagClickListener(tagX,this,holder))
                }
                1 ->{
                    if (tagX.isSelect) {
                        holder.binding.secondLabel.setBackgroundResource(R.drawable.story_shot_size_bg_normal)
                    } else  {
                        holder.binding.secondLabel.background = null
                    }
                    ImageLoader.with(holder.itemView).load(tagX.icon).centerCrop().transform(PolygonTransformation())
                            .into(holder.binding.secondIcon)
                    holder.binding.secondLabel.text = tagX.label
                    holder.binding.secondIcon.setOnClickListener(SecondTagClickListener(tagX,this,holder))
                }
            }
        }
    }

    class FirstTagClickListener(val tagX: TagX,val tagListItem: TagListItem,val holder: TagHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null background counts as unselected, so a click on an unselected tag selects it
            // and reports true, and a second click clears it and reports false.
            if (holder.binding.firstLabel.background == null) {
                holder.binding.firstLabel.setBackgroundResource(R.drawable.story_shot_size_bg_normal)
                tagListItem.onTagSelected?.invoke(tagListItem.tag,tagX,true)
            } else {
                holder.binding.firstLabel.background = null
                tagListItem.onTagSelected?.invoke(tagListItem.tag,tagX,false)
            }
        }
    }

    class SecondTagClickListener(val tagX: TagX,val tagListItem: TagListItem,val holder: TagHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (holder.binding.secondLabel.background == null) {
                holder.binding.secondLabel.setBackgroundResource(R.drawable.story_shot_size_bg_normal)
                tagListItem.onTagSelected?.invoke(tagListItem.tag,tagX,true)
            } else {
                holder.binding.secondLabel.background = null
                tagListItem.onTagSelected?.invoke(tagListItem.tag,tagX,false)
            }
        }
    }
    object PlaceholderClickListenerOne : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
    object PlaceholderClickListenerTwo : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
    object PlaceholderClickListenerThree : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
    override fun getLayoutRes(): Int = R.layout.tag_list

    /**
     * The other item must be a TagListItem; contents match when it holds every tag of this item,
     * e.g. this [a, b] against other [a, b, c] counts as unchanged.
     */
    override fun areContentsTheSame(item: BaseItem<*>): Boolean {
        return (item as TagListItem).tags.containsAll(this.tags)
    }

    /**
     * Two tag cells count as the same item whenever their lists have the same length, whatever
     * tags they hold.
     */
    override fun isSameItem(item: BaseItem<*>): Boolean {
        return (item is TagListItem && item.tags.size == this.tags.size)
    }

    class TagHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * bind returns null when the view was not inflated from a data binding layout, and the
         * non-null assertion then throws during holder creation.
         */
        val binding = DataBindingUtil.bind<TagListBinding>(itemView)!!
    }

    object TagHolderFactory : CementBinderRegistry.ViewHolderCreator<TagHolder> {
        override fun create(it: View): TagHolder {
            return TagHolder(it)
        }
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TagHolder> = TagHolderFactory
}
