/*
 * Shows one saved dress item, either a video or an image, from a JSON string passed in the
 * fragment arguments. loadData builds a PreviewViewHolder over the inflated views, reads the JSON
 * and the lover, then displayJsonData chooses a video or image branch and wires the download and
 * share buttons. The video branch drives a player and keeps a SeekBar and two mm:ss labels in step
 * with the player's progress LiveData. The image branch loads the full image into a zoomable view,
 * with the cover shown as a thumbnail while it loads. onDestroyView releases the player the holder
 * created.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import app.image2.ImageLoader as GlideApp
import app.image2.PlayerFactory as VideoPlayerBuilder
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import android.widget.ProgressBar as ProgressCircle
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import kotlinx.android.synthetic.main.item_dress_content_preview.*
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DressContentPreviewFragment : BaseTabOptionSimpleFragment() {
    /**
     * Null until loadData runs; every view access below goes through it.
     */
    var viewHolder: PreviewViewHolder? = null
    private var lover: IAiBoyFriend.Lover? = null

    override fun getLayoutId(): Int {
        return R.layout.item_dress_content_preview
    }

    override fun initView(view: View) {
    }

    override fun loadData() {
        // The holder looks views up when it is built, so it is created here, after the layout has
        // been inflated.
        viewHolder = PreviewViewHolder()
        val jsonObjectData = JSONObject(arguments?.getString("collection_content", ""))
        // The lover is only read for show_download; when it is missing, the share and download
        // buttons stay hidden.
        lover = arguments?.getParcelable("key_lover")
        displayJsonData(jsonObjectData)
    }

    private fun displayJsonData(jsonData: JSONObject) {
        val coverUrl = jsonData.optString("cover_url")
        val imageUrl = jsonData.optString("image_url")
        val videoUrl = jsonData.optString("video_url")
        // When both URLs are set, both branches run. The image listeners then replace the video
        // ones, because setOnClickListener keeps only the last listener.
        if (videoUrl.isNotEmpty()) {
            displayVideo(jsonData)
            download_btn.setOnClickListener(VideoDownloadClickListener(this, videoUrl))
            share_btn.setOnClickListener(VideoShareClickListener(this, videoUrl))
        }
        if (imageUrl.isNotEmpty()) {
            displayImage(jsonData, coverUrl)
            download_btn.setOnClickListener(ImageDownloadClickListener(this, imageUrl))
            share_btn.setOnClickListener(ImageShareClickListener(this, imageUrl))
        }
        // The cover is always loaded into coverView, whichever branch ran.
        GlideApp.with(viewHolder?.sourcePictureView!!).load(coverUrl)
            .into(viewHolder?.coverView!!)
        share_btn.visibility =  if (lover?.show_download == true) View.VISIBLE else View.GONE
        download_btn.visibility = if (lover?.show_download == true) View.VISIBLE else View.GONE

    }


    private fun displayImage(jsonData: JSONObject, coverUrl: String) {
        viewHolder?.videoContainer?.visibility = View.GONE
        viewHolder?.controllerContainer?.visibility = View.GONE
        viewHolder?.triggerButton?.visibility = View.GONE
        viewHolder?.progressText?.visibility = View.GONE
        viewHolder?.durationText?.visibility = View.GONE
        viewHolder?.progressBar?.visibility = View.GONE
        viewHolder?.sourcePictureView?.visibility = View.VISIBLE
        // This request is not started on its own. It is passed as the thumbnail below, so the
        // cover appears in the scale view until the full image arrives.
        val coverRequest = GlideApp.with(this).load(coverUrl)
        viewHolder?.loadingView?.progress = 0
        viewHolder?.loadingView?.visibility = View.GONE
        viewHolder?.coverView?.visibility = View.GONE
        viewHolder?.sourcePictureView?.visibility = View.GONE
        viewHolder?.scaleView?.visibility = View.VISIBLE
        // The scale view opens at three times minimum zoom.
        viewHolder?.scaleView?.minScale = 3f
        val imageSource = jsonData.optString("image_url")
        GlideApp.with(this).load(imageSource).thumbnail(coverRequest)
            .into(ScaleViewTarget(viewHolder?.scaleView!!))

    }

    private fun displayVideo(jsonData: JSONObject) {
        val videoUrl = jsonData.optString("video_url")
        // Shared by the seek listener callbacks. It holds the last SeekBar value, which the
        // stop-tracking handler uses.
        var currentProgress = 0
        viewHolder?.sourcePictureView?.visibility = View.GONE
        viewHolder?.videoContainer?.visibility = View.VISIBLE
        viewHolder?.controllerContainer?.visibility = View.VISIBLE
        viewHolder?.triggerButton?.visibility = View.VISIBLE
        viewHolder?.progressText?.visibility = View.VISIBLE
        viewHolder?.durationText?.visibility = View.VISIBLE
        viewHolder?.progressBar?.visibility = View.VISIBLE
        viewHolder?.progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                currentProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The bar's max is the duration passed to Date and formatted as mm:ss, so its
                // values are in milliseconds. Dividing by 1000 gives whole seconds, for example
                // 65400 becomes 65.
                viewHolder?.player?.seekTo(currentProgress.toLong() / 1000)
                viewHolder?.player?.resume()
            }

        })
        viewHolder?.player?.preload(videoUrl);
        // Selected means playing; pausePlayer and resumePlayer keep this flag matched to the
        // player.
        viewHolder?.triggerButton?.isSelected = true
        val format = SimpleDateFormat("mm:ss")
        // The position is formatted as a Date from the epoch. UTC stops the local offset from
        // being added, so 65000 ms shows as 01:05. Only minutes and seconds are shown, so a length
        // of an hour or more wraps around.
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Observed with the fragment as owner, so updates stop when the fragment's lifecycle is
        // destroyed. The pair is (position, duration).
        viewHolder?.player?.progressLiveData()?.observe(this, Observer {pair ->
            val max = pair!!.second.toInt()
            // Snap to the full duration once the position is within its last second
            val progress = if (pair.second.toInt() / 1000 == pair.first.toInt() / 1000){
                pair.second.toInt()
            }else{
                pair.first.toInt()
            }
            viewHolder?.progressBar?.max = max
            viewHolder?.progressBar?.progress = progress
            val duration = Date(pair.second)
            val current = Date(pair.first)
            viewHolder?.progressText?.text = format.format(current)
            viewHolder?.durationText?.text = "/" + format.format(duration)
        })
        viewHolder?.triggerButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Chooses pause or resume from the player's own state rather than from the
                // button's selected flag.
                if (viewHolder!!.player.isPlaying()) {
                    pausePlayer(viewHolder)
                } else {
                    resumePlayer(viewHolder)
                }
            }

        })
        viewHolder?.player?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        // Called after preload, the observer and the controls are set up, so the first progress
        // updates already reach the bar.
        viewHolder?.player?.play(videoUrl);
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pauses the player before releasing it. This runs only if a holder was built in loadData.
        viewHolder?.player?.pause()
        viewHolder?.player?.release()
    }

    private fun pausePlayer(viewHolder: PreviewViewHolder?) {
        viewHolder?.player?.pause()
        viewHolder?.triggerButton?.isSelected = false
    }

    private fun resumePlayer(viewHolder: PreviewViewHolder?) {
        viewHolder?.player?.resume();
        viewHolder?.triggerButton?.isSelected = true
    }

    private class VideoDownloadClickListener(private val fragment: DressContentPreviewFragment,
        private val iconUrl: String
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Launched in the view model's scope, not the view's, so the request does not end when
            // this view is torn down.
            fragment.viewModel.viewModelScope.launch {
                AiBoyFriendInitializer.handleExchangeUrlToDownload(iconUrl)
            }
        }

    }

    private class VideoShareClickListener(private val fragment: DressContentPreviewFragment,
        private val videoUrl: String) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.viewModel.viewModelScope.launch {
                // Passes the child fragment manager, so any UI the share handler shows belongs to
                // this fragment. The "video" tag tells it what kind of media is being shared.
                AiBoyFriendInitializer.handleExchangeUrlToShare(fragment.childFragmentManager, videoUrl, "video")
            }
        }
    }

    private class ImageDownloadClickListener(private val fragment: DressContentPreviewFragment,
        private val iconUrl: String
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.viewModel.viewModelScope.launch {
                AiBoyFriendInitializer.handleExchangeUrlToDownload(iconUrl)
            }
        }

    }

    private class ImageShareClickListener(private val fragment: DressContentPreviewFragment,
        private val imageUrl: String) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.viewModel.viewModelScope.launch {
                AiBoyFriendInitializer.handleExchangeUrlToShare(fragment.childFragmentManager, imageUrl, "image")
            }
        }
    }

    /**
     * A Glide target that hands the decoded bitmap to SubsamplingScaleImageView, because that view
     * does not accept a Drawable directly.
     */
    class ScaleViewTarget(private val scaleView: SubsamplingScaleImageView) :
        CustomViewTarget<SubsamplingScaleImageView, Drawable>(scaleView) {
        /**
         * On a failed load, nothing is shown and the scale view stays as it was.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {

        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Only bitmap drawables are shown; any other Drawable type is ignored.
            if (resource is BitmapDrawable) {
                scaleView.setImage(ImageSource.bitmap(resource.bitmap))
            }
        }

        /**
         * Nothing to release here. The scale view keeps the image it was given.
         */
        override fun onResourceCleared(placeholder: Drawable?) {

        }
    }

    /**
     * An inner class, so it can call the fragment's findViewById. Each view is null if the layout
     * lacks its id.
     */
    inner class PreviewViewHolder {
        val coverView = findViewById<View>(R.id.cover_iv) as ImageView?
        val sourcePictureView = findViewById<View>(R.id.source_picture_iv) as ImageView?
        val scaleView = findViewById<View>(R.id.source_picture_iv2) as SubsamplingScaleImageView?
        val videoContainer = findViewById<View>(R.id.video_container_fl) as RelativeLayout?
        val controllerContainer: View? = findViewById<View>(R.id.video_controller_container)
        val triggerButton = findViewById<View>(R.id.video_trigger_btn) as ImageView?
        val progressText = findViewById<View>(R.id.video_play_progress_tv) as TextView?
        val durationText = findViewById<View>(R.id.video_play_duration_tv) as TextView?
        val progressBar = findViewById<View>(R.id.video_procress_view) as SeekBar?
        val player = VideoPlayerBuilder().build(null)
        val loadingView = findViewById<View>(R.id.picture_loading_pc) as ProgressCircle?

        init {
            // The player is attached only when the video container exists. Without it, play and
            // progress updates have nowhere to render.
            videoContainer?.let { player.attach(it) }
        }
    }

}
