/*
 * Shows emoji images as a seven-column grid. The emojis list is the state shared between the view
 * and its inner adapter. loadDefaultEmojis and loadAlternateEmojis replace the list and call
 * notifyDataSetChanged, so the grid redraws with the new set. A tap reads the Note at that
 * position through the adapter and passes it to selectEmojiBlock.
 */
package com.zenmerex.ui.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import com.base.util.UIUtils
import com.zenmerex.ui.R

/**
 * 表情展示
 */
class EmojiGridView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet
) : GridView(context, attributeSet) {

    /**
     * Starts with the default set, so the grid has content before either load method is called.
     */
    private var emojis: List<Note> = EmojiProvider.defaultEmojis()

    /**
     * When null, taps are ignored.
     */
    var selectEmojiBlock: ((Note) -> Unit)? = null

    var mAdapter: EmojiAdapter

    init {
        mAdapter = EmojiAdapter()
        adapter = mAdapter
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The cast holds because this view's adapter returns entries from emojis.
                val emoji = parent.adapter.getItem(position) as Note
                selectEmojiBlock?.invoke(emoji)
            }
        }
        numColumns = 7
        // Padding is left 16dp, top 8dp, right 8dp, bottom 16dp.
        setPadding(UIUtils.getPixelSize(R.dimen.dp_16), UIUtils.getPixelSize(R.dimen.dp_8), UIUtils.getPixelSize(R.dimen.dp_8), UIUtils.getPixelSize(R.dimen.dp_16))
        horizontalSpacing = UIUtils.getPixelSize(R.dimen.dp_16)
        verticalSpacing = UIUtils.getPixelSize(R.dimen.dp_16)
    }

    fun loadDefaultEmojis() {
        emojis = EmojiProvider.defaultEmojis()
        mAdapter.notifyDataSetChanged()
    }

    fun loadAlternateEmojis() {
        emojis = EmojiProvider.alternateEmojis()
        mAdapter.notifyDataSetChanged()
    }

    inner class EmojiAdapter : BaseAdapter() {

        /**
         * Reads the current list on each call, so after a swap the count matches the new set.
         */
        override fun getCount() = emojis.size

        override fun getItem(position: Int): Any {
            return emojis[position]
        }

        /**
         * The position serves as the id, so ids follow list order, not the emoji itself.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var imageView = convertView
            // A recycled view is reused only if it is an ImageView; otherwise a new one is
            // created.
            if (imageView !is ImageView) imageView = ImageView(context)
            // Layout params are set on reused views too, so every cell is a 32dp square.
            imageView.layoutParams = AbsListView.LayoutParams(UIUtils.getPixelSize(R.dimen.dp_32), UIUtils.getPixelSize(R.dimen.dp_32))
            imageView.setImageResource((getItem(position) as Note).resId)
            return imageView
        }
    }


}
