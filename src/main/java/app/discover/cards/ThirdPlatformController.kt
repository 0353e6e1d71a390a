/*
 * Shows one third-party platform as a list cell: onBind sets the title, rounds the icon's corners
 * using the dp_25 dimension, loads the icon through Glide with a placeholder, and makes a tap call
 * CloudPreviewFragment.openCloudPreview with the platform's url.
 */
package app.discover.cards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.discover.view.fragment.CloudPreviewFragment
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import unnamed.setRoundedCorners

class ThirdPlatformController(var platform: DiscoverApi.ThirdPlatform) : BaseCellModel <ThirdPlatformController.ThirdPlatformHolder> () {

    override fun getLayoutRes(): Int {
        return R.layout.item_layout_cloud_platom_meteor
    }

    override fun onBind(holder: ThirdPlatformHolder) {
        super.onBind(holder)
        holder.nameView.text = platform.title
        // The corners are applied on every bind, before the image load starts.
        setRoundedCorners(holder.iconView, ResourceUtils.getDimensionPixelSize(R.dimen.dp_25))
        Glide.with(holder.iconView).load(platform.icon).placeholder(R.drawable.meteor_f0_bg).into(holder.iconView)
        bindClick(holder)
    }

    class ThirdPlatformHolder(itemView: View) : ItemViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
    }

    object ThirdPlatformHolderFactory : ViewHolderCreator<ThirdPlatformHolder> {
        override fun create(itemView: View)= ThirdPlatformHolder(itemView)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<ThirdPlatformHolder> {
        return ThirdPlatformHolderFactory
    }

    fun bindClick(holder: ThirdPlatformHolder) {
        // The listener is set again on each bind and reads platform when tapped, so a rebound
        // holder opens the newly bound platform's url.
        holder.itemView.setOnClickListener {
            CloudPreviewFragment.openCloudPreview(platform.url)
        }
    }
}
