/*
 * Shows a content item and its related items as swipeable image slides in a ViewPager, with a page
 * indicator and a look_more link. setupViews reads the activity-scoped ContentViewModel, builds
 * the page list with the main item first and its other_contents after, stores it as
 * viewModel.medias and pushes the selected item into viewModel.current on each page change.
 * PictureAdapter inflates one slide per page, loading the full image over a cover thumbnail with
 * the transformed cover behind it; tapping a slide opens the picture preview screen at that page.
 * BlurTransformation wraps another transformation and caps the requested size at the screen size.
 */
package com.zenmerex.handsome.view.fragment.contentdefault

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.core.content.viewmodel.ContentViewModel
import com.core.openActivity
import com.core.openActivityWithExtras
import app.image2.ImageLoader as GlideApp
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.ContentDetailPicturePreviewActivity
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.content.Lists
import app.util.ResourceUtils as DimensionUtils
import java.security.MessageDigest
import l.b.a.a.b
import me.relex.circleindicator.CircleIndicator
import ui.ViewUtils

class PictureFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId() = R.layout.fragment_picture_default

    override fun initView(view: View) {
    }

    override fun setupViews() {
        // Scoping to the activity lets this fragment read and write the same lists, medias and
        // current as the host; activity!! throws if the fragment is detached.
        val viewModel = ViewModelProvider(activity!!).get(ContentViewModel::class.java)
        val lists = viewModel.lists
        val ratio = viewModel.calculateRatio(lists)
        requireView().findViewById<ViewPager>(R.id.picture_container).apply {
            ViewUtils.setAspectRatio(this, DimensionUtils.getScreenWidth(), ratio)
        }
        val position = this.arguments?.getInt("position", 0) ?: 0
        // The main item is page 0 and its other_contents follow, so a main item with two others
        // gives three pages; a null lists still leaves one null entry and one page.
        val list = mutableListOf<Lists?>(lists)
        lists?.other_contents?.let { list.addAll(it) }
        requireView().findViewById<ViewPager>(R.id.picture_container).adapter =
            PictureAdapter(list)
        // A single page gets no indicator.
        if(list.size > 1) {
            requireView().findViewById<CircleIndicator>(R.id.picture_indicator)?.let {
                it.setViewPager(requireView().findViewById<ViewPager>(R.id.picture_container))
            }
        }
        // Starts a download of each page's image and cover ahead of display, so that later slide
        // loads can be served from Glide's cache.
        for (i in list) {
            GlideApp.with(this).download(i?.image_url)
            GlideApp.with(this).download(i?.cover_url)
        }
        viewModel.medias = list.toList()
        // The jump happens before the listener below is attached, so it is not reported to it, and
        // look_more and current are not updated for the starting page.
        requireView().findViewById<ViewPager>(R.id.picture_container)
            .setCurrentItem(position, false)
        requireView().findViewById<ViewPager>(R.id.picture_container)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // With three pages and has_more true, look_more shows only at position 2. The
                    // cast needs current to be a MutableLiveData at runtime, otherwise it throws.
                    requireView().findViewById<TextView>(R.id.look_more).visibility =
                        if (position == list.size - 1 && lists?.has_more == true) View.VISIBLE else View.GONE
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
     * Each page's key object is its inflated View, so isViewFromObject is a plain equality check
     * and destroyItem can cast it back to View.
     */
    inner class PictureAdapter(val medias: List<Lists?>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return medias.size
        }

        /**
         * PagerAdapter expects this method to add the page view to the container itself before
         * returning it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_picture_slide, container, false)
            container.addView(view)
            val pictureView = view.findViewById<ImageView>(R.id.picture_holder)
            val background = view.findViewById<ImageView>(R.id.iv_background)

            GlideApp.with(view).load(medias[position]?.image_url).thumbnail(GlideApp.with(view).load(medias[position]?.cover_url)).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide handle the failure as it normally would.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Hides the activity's placeholder container once the image is ready;
                    // returning false still lets Glide put the drawable into pictureView.
                    activity?.findViewById<View>(R.id.vp_picture_content_holder_container)
                        ?.visibility = View.GONE
                    return false
                }
            }).into(pictureView)
            view.setOnClickListener {
                // activity!! throws if the tap arrives after the fragment is detached.
                StatisticsTracker.track("tap_content", activity!!, medias[position]?.track_info)
                openActivityWithExtras(ContentDetailPicturePreviewActivity::class.java, Bundle().apply {
                    // Passes on the raw "lists" string from this fragment's own arguments rather
                    // than the list built here, plus the tapped page index.
                    putString("lists", arguments?.getString("lists"))
                    putBoolean("key_is_resize", false)
                    putInt("position", position)
                })
            }
            // The background shows the cover through BlurTransformation, not the full image.
            GlideApp.with(view).load(medias[position]?.cover_url)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(b(25, 3)))).into(background)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }

    /**
     * Delegates the bitmap work to the given instance; only the requested size is changed here.
     */
    class BlurTransformation(real: b) : Transformation<Bitmap> {
        private val initialTransform = real
        private var currentTransform = real

        /**
         * With a screen of 1080 by 2340, a request for 4000 by 3000 reaches the wrapped transform
         * as 1080 by 2340, while 500 by 500 passes unchanged.
         */
        override fun transform(
            context: Context,
            resource: Resource<Bitmap>,
            outWidth: Int,
            outHeight: Int
        ): Resource<Bitmap> {
            // The requested size is limited to the screen size
            return currentTransform.transform(
                context,
                resource,
                outWidth.coerceAtMost(
                    DimensionUtils.getScreenWidth()
                ),
                outHeight.coerceAtMost(
                    DimensionUtils.getScreenHeight()
                )
            )
        }

        /**
         * Glide keys cached results by this digest, taken from the constructor's instance;
         * currentTransform is private and is never reassigned, so both refer to the same object.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            initialTransform.updateDiskCacheKey(messageDigest)
            return
        }
    }

}
