/*
 * Renders a full-width filter bar made of a switch and a dropdown label. The switch state comes
 * from the span-count supplier, and the label shows the companion filterType that every instance
 * shares. Tapping the arrow or the label opens ContentFilterPopup. The chosen index updates
 * filterType, refreshes the label and reports a remapped value to onFilterSelected.
 */
package app.chat.switchmap

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.yalantis.ucrop.R
import app.layout.binding.ItemContentFilterBinding
import app.chat.widget.ContentFilterPopup
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContentFilterItemController(
    private val spanCountFetcher: () -> Int = { 2 },
    private val hidden: Boolean = false,
    var checkListener: CompoundButton.OnCheckedChangeListener? = null,
    var onFilterSelected: ((Int) -> Unit)? = null,
) : BaseCellModel<ContentFilterItemController.ContentFilterViewHolder>() {

    override fun onBind(holder: ContentFilterViewHolder) {
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            // Makes the bar span every column of a staggered grid; with other layout managers the
            // params are left as they are.
            layoutParams.isFullSpan = true
        }

        super.onBind(holder)
        // The listener is cleared before isChecked is set, so restoring state on a recycled holder
        // does not fire checkListener.
        holder.binding.switch1.setOnCheckedChangeListener(null)
        // Checked only when the supplier reports 4; the default supplier returns 2, so the switch
        // starts unchecked.
        holder.binding.switch1.isChecked = spanCountFetcher() == 4
        holder.binding.switch1.visibility = if (hidden) View.GONE else View.VISIBLE
        holder.binding.switch1.setOnCheckedChangeListener(checkListener)



        // Popup index 1 and 2 are reported to the callback as 2 and 1
        val onFilter: (Int) -> Unit = { index: Int ->
            filterType = index
            bindLabel(holder.binding.textView6)

            when (index) {
                // Example: picking popup index 1 stores filterType 1 and shows that label, but
                // onFilterSelected receives 2. An index outside 0 to 2 still updates filterType,
                // yet it leaves the label unchanged and reports nothing.
                0 -> {
                    onFilterSelected?.invoke(0)
                }
                1 -> {
                    onFilterSelected?.invoke(2)
                }
                2 -> {
                    onFilterSelected?.invoke(1)
                }
            }
        }


        bindLabel(holder.binding.textView6)

        holder.binding.imageView6.setOnClickListener { view ->
            job?.launch {
                holder.binding.imageView6.rotation = 180f
                delay(200)
                ContentFilterPopup.show(view, filterType, onFilter).setOnDismissListener {
                    holder.binding.imageView6.rotation = 0f
                }
            }
        }

        holder.binding.textView6.setOnClickListener {
            // Tapping the label reuses the arrow's click path.
            holder.binding.imageView6.performClick()
        }
    }

    private fun bindLabel(textView: TextView) {
        when (filterType) {
            0 -> {
                textView.text = "全部"
            }
            1 -> {
                textView.text = "视频"
            }
            2 -> {
                textView.text = "图片"
            }
        }
    }

    object ContentFilterViewHolderCreator : CementBinderRegistry.ViewHolderCreator<ContentFilterViewHolder> {
        override fun create(v: View): ContentFilterViewHolder {
            return ContentFilterViewHolder(v)
        }
    }

    class ContentFilterViewHolder(v: View) : ItemViewHolder(v) {
        val binding: ItemContentFilterBinding = DataBindingUtil.bind(v)!!
    }


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ContentFilterViewHolder> {
        return ContentFilterViewHolderCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_content_filter
    }

    companion object {
        // Selected filter, shared by all instances
        var filterType = 0
    }
}
