/*
 * Reads the URL list, start position, thumb flag and source page from the intent, then shows the
 * same list through two instances of one adapter: a full-size pager and a three-column grid laid
 * over it. Tapping a grid cell hides the grid and jumps the pager to that picture; back brings the
 * grid back while in thumb mode. The IMultiMedia state flag is set on resume and cleared on pause,
 * so it is true only while this screen is in front.
 */
package com.zenmerex.handsome.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.navigation.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.content.IMultiMedia
import com.zenmerex.router.loadServer

/**
 * Pictures of a web page (IMultiMedia.startMultiMediaPreview with a URL list): one at a time from
 * the given position, or, with thumb, all of them in a grid first, a tap opening that one. Each
 * picture is fetched with the page it came from (source) as Referer. While shown, the service's
 * openMultiMediaStateChange() holds true.
 */
class MultiMediaContentInfoActivity : BaseToolbarActivity() {
    /**
     * Set in onCreate before either adapter is attached; both inner adapters read it directly for
     * count and URLs.
     */
    private lateinit var urls: List<String>
    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_media_content_info)
        // A missing extra gives an empty list, so both views stay empty.
        urls = intent.getStringArrayListExtra("extra_urls").orEmpty()
        source = intent.getStringExtra("extra_source")
        findViewById<View>(R.id.back_btn).setOnClickListener { onBackPressed() }
        val pager = findViewById<ViewPager2>(R.id.content_view_page)
        // The pager's pick handler does nothing, so tapping a full picture has no effect.
        pager.adapter = PictureAdapter(false) { }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Positions start at 0, so the first of five pictures reads "1/5".
                findViewById<TextView>(R.id.indicate_tv).text = "${position + 1}/${urls.size}"
            }
        })
        // False jumps straight to the page without a scroll animation.
        pager.setCurrentItem(intent.getIntExtra("extra_position", 0), false)
        val grid = findViewById<RecyclerView>(R.id.rv_pictures)
        // Three columns, matching the parent.width / 3 cell height in the adapter.
        grid.layoutManager = GridLayoutManager(this, 3)
        grid.adapter = PictureAdapter(true) { position ->
            grid.visibility = View.GONE
            pager.setCurrentItem(position, false)
        }
        // Without thumb the grid is never shown and the pager is the whole screen.
        grid.visibility = if (intent.getBooleanExtra("extra_thumb", false)) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        val grid = findViewById<RecyclerView>(R.id.rv_pictures)
        // In thumb mode, back from the pager reopens the grid, and a second back, with the grid
        // showing, closes the screen; without thumb, back always closes it.
        if (intent.getBooleanExtra("extra_thumb", false) && grid.visibility != View.VISIBLE) {
            grid.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Looked up on each call, so the flag is set on whatever instance the service lookup
        // returns.
        loadServer(IMultiMedia::class.java).openMultiMediaStateChange().value = true
    }

    override fun onPause() {
        super.onPause()
        loadServer(IMultiMedia::class.java).openMultiMediaStateChange().value = false
    }

    private inner class PictureAdapter(private val thumb: Boolean, private val onPick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // For a 1080 px wide grid each cell is 360 px tall, near square with one third of the
            // width; pager pages fill their parent.
            val size = if (thumb) parent.width / 3 else ViewGroup.LayoutParams.MATCH_PARENT
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            // Thumbnails are cropped to fill the cell; full pictures are shown whole.
            image.scaleType = if (thumb) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val headers = LazyHeaders.Builder()
            // With no source page, the request carries no Referer header.
            source?.let { headers.addHeader("Referer", it) }
            Glide.with(holder.itemView).load(GlideUrl(urls[position], headers.build())).into(holder.itemView as ImageView)
            // The position is read when tapped, so it follows the holder's current place in the
            // list.
            holder.itemView.setOnClickListener { onPick(holder.adapterPosition) }
        }

        override fun getItemCount() = urls.size
    }

    companion object {
        /**
         * source may be null; the activity then reads null and sends no Referer.
         */
        fun start(urls: ArrayList<String>, position: Int, thumb: Boolean, source: String?) {
            val bundle = Bundle()
            bundle.putStringArrayList("extra_urls", urls)
            bundle.putInt("extra_position", position)
            bundle.putBoolean("extra_thumb", thumb)
            bundle.putString("extra_source", source)
            ActivityUtils.startVisibleActivityWithBundle(this, MultiMediaContentInfoActivity::class.java, bundle)
        }
    }
}
