/*
 * Shows a carousel of images as one list cell. Each bind configures the Banner widget, gives it
 * the image URL of every banners entry in list order, and sends a tap on a slide to that entry's
 * link through SchemeGoto. BannerImageLoader creates and fills each slide's ImageView.
 * BannerHolderFactory lets the list framework build BannerHolder, which looks up the Banner view
 * once.
 */
package app.discover.cards

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.ui.banner.Banner
import app.list.BaseCellModel
import app.factory.ViewFactory
import app.listener.IndexListener
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ImageLoadListener
import app.util.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BannerController(
    var banners: List<DiscoverApi.Banner>
) : BaseCellModel<BannerController.BannerHolder>() {
    override fun getLayoutRes(): Int = R.layout.layout_activitys_banner

    override fun onBind(holder: BannerHolder) {
        super.onBind(holder)
        setBanner(holder)
    }

    fun setBanner(holder: BannerHolder) {
        holder.banner.setIndicatorStyle(1)
        holder.banner.setIndicatorGravity(6)
        holder.banner.setDelayTime(3000)
        // The block is dispatched to the main thread and runs after setBanner returns, so the
        // index listener below is already registered when the images, the loader and start() are
        // applied.
        GlobalScope.launch(Dispatchers.Main) {
            val urls = ArrayList<String>()
            banners.forEach {
                urls.add(it.banner_img_url)
            }
            holder.banner.setImages(urls)
            holder.banner.setImageLoader(BannerImageLoader())
            holder.banner.start()
        }
        holder.banner.setOnIndexListener(object : IndexListener {
            override fun onIndex(pos: Int) {
                // pos indexes banners directly, which works because urls was built from banners in
                // the same order: with three banners, a tap on the second slide reads banners[1].
                // A null url ends the handler with no navigation.
                val linkUrl = banners[pos].url ?: return
                SchemeGoto.handleSchemeGoto(linkUrl)
            }
        })
    }

    class BannerImageLoader : ViewFactory<ImageView> {
        override fun createView(context: Context?): ImageView {
            return ImageView(context).apply {
                // Slides fill the banner's width at a fixed height from the dp_137 dimension, and
                // CENTER_CROP scales each image to cover that box, trimming what overflows.
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_137)
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                this.layoutParams = layoutParams
            }
        }

        override fun bindView(context: Context?, data: Any?, view: ImageView?) {
            data ?: return
            // Null data or a null view skips loading. data is cast to String because setBanner
            // supplies URL strings, and any other type would throw ClassCastException.
            val url = data as String
            view ?: return
            Glide.with(view)
                .load(url)
                .placeholder(R.drawable.meteor_f0_bg)
                .listener(ImageLoadListener(view) {
                    RequestOptions()
                        .placeholder(R.drawable.meteor_f0_bg)
                })
                .into(view)
        }
    }

    override fun createViewHolderFactory(): ViewHolderCreator<BannerHolder> {
        return BannerHolderFactory
    }

    class BannerHolder(itemView: View) : ItemViewHolder(itemView) {
        val banner = itemView.findViewById<Banner>(R.id.discover_banner)
    }

    object BannerHolderFactory : ViewHolderCreator<BannerHolder> {
        override fun create(itemView: View): BannerHolder {
            return BannerHolder(itemView)
        }
    }

}
