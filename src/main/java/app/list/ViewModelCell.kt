/*
 * Builds a full-width empty-state cell from an EmptyInfo and makes it trigger the view model's
 * refresh when tapped. onBind runs in a fixed order: an optional fixed height, then the message
 * with its first marker styled, then the icon with full-span and an optional top margin, and
 * finally the click binding. Clicking is enabled only when the message contains the marker, so the
 * same text check decides both the styling and whether the cell is tappable.
 */
package app.list

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.recycler.BaseItem
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.R

class ViewModelCell (
        var mEmptyInfo: EmptyInfo,
        var viewModel: BaseListViewModel
) : BaseItem<ViewModelCell.EmptyViewHolder>() {

    /**
     * The marker is two characters long; both the span ranges and the click check key off it.
     */
    private val clickMarker : String = "刷新"

    override fun getLayoutRes() = R.layout.controller_empty_view_layout

    override fun createViewHolderFactory(): ViewHolderCreator<EmptyViewHolder> {
        return EmptyViewHolderFactory
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun onBind(holder: EmptyViewHolder) {
        super.onBind(holder)
        bindHeight(holder)
        bindInfoText(holder)
        bindIconAndMargin(holder)
        bindClick(holder)
    }

    fun bindClick(holder: EmptyViewHolder) {
        // Without the marker any listener is cleared, so the cell is not tappable.
        if (!mEmptyInfo.emptyInfo.contains(clickMarker)) {
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
            return
        }
        // The lambda reads viewModel at tap time, so if the property has been reassigned, the new
        // view model is the one refreshed.
        holder.itemView.setOnClickListener {
            viewModel.refresh()
        }
    }

    fun bindIconAndMargin(holder: EmptyViewHolder) {
        holder.icon.setImageDrawable(UIUtils.getDrawable(mEmptyInfo.emptyIconResId))
        setFullSpan(holder)
        // With the default -1, or any value of 0 or below, the controller keeps its current
        // params. Otherwise, fresh wrap-content params constrain it to the left, right and top of
        // rootView, with marginTop in pixels as the top gap.
        if (mEmptyInfo.marginTop > 0) {
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftToLeft = R.id.rootView
            layoutParams.rightToRight = R.id.rootView
            layoutParams.topToTop = R.id.rootView
            layoutParams.topMargin = mEmptyInfo.marginTop
            holder.controller.layoutParams = layoutParams
        }
    }

    fun bindHeight(holder: EmptyViewHolder) {
        mEmptyInfo.customHeight?.let {
            val height = it
            val itemView = holder.itemView
            // Posting defers the change until the view's queued work runs, by which time its
            // layout params may be set; if they are still null, the height is dropped. For
            // example, customHeight 600 gives the item a height of 600 pixels.
            itemView.post {
                val layoutParams = itemView.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = height
                    itemView.layoutParams = layoutParams
                }
            }
        }
    }

    fun bindInfoText(holder: EmptyViewHolder) {
        val spannableString = SpannableString(mEmptyInfo.emptyInfo)
        // Only the first match is styled. For example, a four-character message ending in the
        // marker gives indexOf 2, so the spans cover range 2 to 4.
        if (mEmptyInfo.emptyInfo.contains(clickMarker)) {
            // highlight the two-character marker
            val indexOf = mEmptyInfo.emptyInfo.indexOf(clickMarker)
            if (indexOf + 2 <= mEmptyInfo.emptyInfo.length) {
                val underLineSpan = UnderlineSpan()
                spannableString.setSpan(underLineSpan, indexOf, indexOf + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                val foregroundColorSpan = ForegroundColorSpan(UIUtils.getColor(R.color.color_666666))
                spannableString.setSpan(foregroundColorSpan, indexOf, indexOf + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val styleSpan = StyleSpan(Typeface.BOLD)
                spannableString.setSpan(styleSpan, indexOf, indexOf + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.infoText.text = spannableString
    }

    fun setFullSpan(holder: EmptyViewHolder) {
        // Does nothing unless the item sits in a staggered grid.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        }
    }

    object EmptyViewHolderFactory : ViewHolderCreator<EmptyViewHolder> {
        override fun create(itemView: View): EmptyViewHolder {
            return EmptyViewHolder(itemView)
        }
    }

    class EmptyViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_empty_icon)
        val infoText = itemView.findViewById<TextView>(R.id.tv_empty_info)
        val controller = itemView.findViewById<View>(R.id.cl_controller)
    }
}
