/*
 * Provides a list cell that switches between an image-opening layout and an empty-state layout,
 * driven by a shared MutableLiveData<Boolean>. onBind first shows the open-image layout, then
 * bindEmptyState observes the LiveData with the hosting FragmentActivity as lifecycle owner. Each
 * true swaps to the empty layout with an icon and a fixed message, and each false swaps back. One
 * observer per cell model is tracked, and it is removed before a new one is added. If the context
 * is not a FragmentActivity, or no LiveData was passed, the cell stays in the open-image state.
 */
package app.chat.switchmap

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.yalantis.ucrop.R
import app.list.BaseCellModel
import app.list.EmptyInfo
import app.navigation.ActivityUtils
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils

class EmptyStateAdapter(
    private val emptyLiveData: MutableLiveData<Boolean>? = null,
    emptyInfo: EmptyInfo? = null
) : BaseCellModel<EmptyStateAdapter.EmptyStateHolder>() {
    /**
     * The observer last registered by bindEmptyState, kept so the next bind can detach it first
     * and rebinding does not stack observers.
     */
    private var emptyObserver: Observer<Boolean>? = null

    override fun onBind(holder: EmptyStateHolder) {
        super.onBind(holder)
        // This is the default state. A LiveData that already holds a value delivers it to the new
        // observer once the activity is started, which overrides this state.
        holder.openImageLayout.visibility = View.VISIBLE
        holder.emptyLayout.visibility = View.GONE
        bindEmptyState(holder)

    }


    fun bindEmptyState(holder: EmptyStateHolder) {
        (holder.itemView.context as? FragmentActivity)?.run {
            ActivityUtils.logObject("handleEmpty-----mActivity--存在")
            emptyObserver?.let { emptyLiveData?.removeObserver(it) }
            // Observation follows the activity's lifecycle, not the cell's, so the observer stays
            // attached until the next bind removes it or the activity is destroyed.
            emptyLiveData?.observe(this, object : Observer<Boolean> {
                override fun onChanged(isEmpty: Boolean) {
                    ActivityUtils.logObject("handleEmpty-----Observer--$isEmpty")
                    if (isEmpty) {
                        holder.openImageLayout.visibility = View.GONE
                        holder.emptyLayout.visibility = View.VISIBLE
                        holder.iconView.setImageDrawable(
                            ResourceUtils.getDrawable(R.mipmap.master_status_empty_icon)
                        )

                        holder.emptyInfo.setText("相册还没有图片资源哦~")
                    } else {
                        holder.openImageLayout.visibility = View.VISIBLE
                        holder.emptyLayout.visibility = View.GONE
                    }
                }
            }.also { emptyObserver = it })
        }
    }

    /**
     * Looks up the cell's views once per holder; headerText is found but never changed by this
     * class.
     */
    class EmptyStateHolder(itemView: View) : ItemViewHolder(itemView) {
        val openImageLayout: ConstraintLayout = itemView.findViewById(com.yalantis.ucrop.R.id.openImageLayout)
        val headerText: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.headerText)
        val emptyLayout: ConstraintLayout = itemView.findViewById(com.yalantis.ucrop.R.id.emptyLayout)
        val iconView: ImageView = itemView.findViewById(com.yalantis.ucrop.R.id.icon)
        val emptyInfo: TextView = itemView.findViewById(com.yalantis.ucrop.R.id.emptyInfo)

    }

    override fun getLayoutRes(): Int {
        return com.yalantis.ucrop.R.layout.local_image_headlineu_layout
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<EmptyStateHolder> =
        EmptyStateHolderFactory

    object EmptyStateHolderFactory : CementBinderRegistry.ViewHolderCreator<EmptyStateHolder> {
        override fun create(it: View): EmptyStateHolder {
            return EmptyStateHolder(it)
        }
    }
}
