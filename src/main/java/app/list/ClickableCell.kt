/*
 * Builds a full-width list cell that shows an icon and a message, styling the first occurrence of
 * the marker text as underlined, bold and grey. onBind fills the text first, then the icon, which
 * also marks the item full-span in a staggered grid. Last, it hands the holder and the cell to the
 * optional retry listener. ErrViewHolderFactory creates the holder whose views these bind steps
 * write to.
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

class ClickableCell (
        var iconResId: Int = R.mipmap.meteor_err_icon,
        var errInfo : String = UIUtils.getString(R.string.meteor_err_refresh),
        var retryListener : ErrRetryListener? = null
) : BaseItem<ClickableCell.ErrViewHolder>() {

    /**
     * The marker is two characters long, and the span ranges in bindInfo rely on that length.
     */
    private val clickMarker : String = "刷新"

    override fun getLayoutRes() = R.layout.controller_err_view_layout

    override fun createViewHolderFactory(): ViewHolderCreator<ErrViewHolder> {
        return ErrViewHolderFactory
    }

    /**
     * Taking every span keeps the cell on a row of its own.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun onBind(holder: ErrViewHolder) {
        super.onBind(holder)
        bindInfo(holder)
        bindIcon(holder)
        // Runs on every bind, after the views are filled, so the listener sees the final text and
        // icon rather than stale ones from a recycled holder.
        retryListener?.onRetry(holder, this@ClickableCell)
    }

    fun bindIcon(holder: ErrViewHolder) {
        holder.icon.setImageDrawable(UIUtils.getDrawable(iconResId))
        setFullSpan(holder)
    }

    fun bindInfo(holder: ErrViewHolder) {
        val spannableString = SpannableString(errInfo)
        // Only the first match gets spans. For example, a five-character message ending in the
        // marker has indexOf 3, so all three styles cover range 3 to 5.
        if (errInfo.contains(clickMarker)) {
            // highlight the two-character marker
            val indexOf = errInfo.indexOf(clickMarker)
            if (indexOf + 2 <= errInfo.length) {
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

    fun setFullSpan(holder: ErrViewHolder) {
        // Does nothing for any other kind of layout params.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        }
    }

    object ErrViewHolderFactory : ViewHolderCreator<ErrViewHolder> {
        override fun create(itemView: View): ErrViewHolder {
            return ErrViewHolder(itemView)
        }
    }

    class ErrViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val controller = itemView.findViewById<ConstraintLayout>(R.id.cl_controller)
        val icon = itemView.findViewById<ImageView>(R.id.iv_empty_icon)
        val infoText = itemView.findViewById<TextView>(R.id.tv_empty_info)
    }

    fun interface ErrRetryListener {
        /**
         * Being a fun interface, it can be supplied as a lambda; onBind calls it with the bound
         * holder and the cell itself.
         */
        fun onRetry(holder : ErrViewHolder, cell : ClickableCell)
    }
}
