/*
 * Shows a content item and its related items in a ViewPager2, built from a JSON copy of the item
 * passed in the fragment arguments. setupViews parses that item, may size the pager from its
 * height and width, puts the main item first and its other_contents after, and attaches an
 * indicator when there is more than one page. Page changes toggle the look_more link and, after
 * the first one, publish the selected item to the activity-scoped ContentViewModel. PreviewAdapter
 * creates one full-size ImageView per page and loads the full image over its cover thumbnail.
 */
package com.zenmerex.handsome.view.fragment.contentdefault

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.core.content.viewmodel.ContentViewModel
import com.core.openActivityWithExtras
import app.image2.ImageLoader as GlideApp
import com.google.gson.Gson
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.content.Lists
import app.util.ResourceUtils as DimensionUtils
import me.relex.circleindicator.CircleIndicator3
import ui.ViewUtils

class PicturePreviewFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId() = R.layout.fragment_preview_default

    override fun initView(view: View) {
    }

    override fun setupViews() {
        // Gson returns null for a null string, so a missing "lists" argument leaves lists null and
        // the pager with a single null page.
        val lists = Gson().fromJson(arguments?.getString("lists"), Lists::class.java)
        // For an item 1200 high and 800 wide on a 1080-wide screen, this gives 1200 / 800 * 1080 =
        // 1620.
        val ratio =
            ((lists?.height?.times(1F) ?: 0.0F) / (lists?.width?.times(1F) ?: (0.0F)) * DimensionUtils.getScreenWidth())
        // Resizing happens when the flag is missing or true; only an explicit false skips it.
        if (arguments?.getBoolean("key_is_resize", true) == true) {
            requireView().findViewById<ViewPager2>(R.id.picture_container).apply {
                ViewUtils.setAspectRatio(this, DimensionUtils.getScreenWidth(), ratio)
            }
        }
        val position = this.arguments?.getInt("position", 0) ?: 0
        val list = mutableListOf<Lists?>(lists)
        lists?.other_contents?.let { list.addAll(it) }
        requireView().findViewById<ViewPager2>(R.id.picture_container).adapter =
            PreviewAdapter(list)
        if(list.size > 1) {
            requireView().findViewById<CircleIndicator3>(R.id.picture_indicator)?.let {
                it.setViewPager(requireView().findViewById<ViewPager2>(R.id.picture_container))
            }
        }
        // The cast further down needs current to be a MutableLiveData at runtime, otherwise it
        // throws.
        val viewModel = ViewModelProvider(activity!!).get(ContentViewModel::class.java)
        // The first page selection is not forwarded to the view model
        var skipFirst = true
        requireView().findViewById<ViewPager2>(R.id.picture_container)
            .setCurrentItem(position, false)
        requireView().findViewById<ViewPager2>(R.id.picture_container)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // This runs before the skip check, so look_more is also set for the first
                    // callback even though current is not.
                    requireView().findViewById<TextView>(R.id.look_more).visibility =
                        if (position == list.size - 1 && lists?.has_more == true) View.VISIBLE else View.GONE
                    if (skipFirst) {
                        skipFirst = false
                        return
                    }
                    (viewModel.current as MutableLiveData<Lists?>).value = list[position]
                }
            })
        // Opens the collection of the main item, whichever page is showing; a null collection
        // sends null id and name.
        requireView().findViewById<TextView>(R.id.look_more).setOnClickListener {
            val collection = lists?.collection
            openActivityWithExtras(FavoriteDetailActivity::class.java, Bundle().apply {
                putString("favoriteIdKey", collection?.id)
                putString("favoriteNameKey", collection?.title)
            })
        }

    }

    /**
     * ViewPager2 takes a RecyclerView adapter, so pages are recycled view holders instead of
     * inflated layouts.
     */
    inner class PreviewAdapter(private val medias: List<Lists?>) :
        RecyclerView.Adapter<PreviewAdapter.ImageViewHolder>() {
        /**
         * Loads the full image with the cover as its thumbnail; a recycled holder gets a fresh
         * request for its new position.
         */
        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            GlideApp.with(holder.itemView).load(medias[position]?.image_url).thumbnail(GlideApp.with(holder.itemView).load(medias[position]?.cover_url)).into(
                holder.imageView
            )
        }

        /**
         * ViewPager2 requires each page to fill the pager, hence MATCH_PARENT in both directions;
         * FIT_CENTER keeps the whole image visible.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val imageView = ImageView(parent.context)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.layoutParams = layoutParams
            return ImageViewHolder(imageView)
        }

        override fun getItemCount(): Int {
            return medias.size
        }

        /**
         * Holds the ImageView that was built in onCreateViewHolder.
         */
        inner class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
    }
}
