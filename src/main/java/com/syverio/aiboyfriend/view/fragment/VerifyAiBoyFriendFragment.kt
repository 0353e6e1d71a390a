/*
 * Lets the user page through candidate pictures held by the activity-scoped
 * VerifyAiBoyFriendViewModel and confirm one of them. loadData shows the candidate count, fills a
 * ViewPager2 whose neighbouring pages peek in at the sides, and sizes and offsets the views. On
 * confirm, a coroutine reads the candidate at the pager's current page and passes its face_id,
 * dress_id and image_url to performCreateLover. A zero ec with data stores the returned lover on
 * the shared view model, sets loverGenerated to true and calls finishCreate. The retry button only
 * goes back.
 */
package com.syverio.aiboyfriend.view.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import app.util.AppUtils as ViewModelScopes
import app.image2.ImageLoader
import app.network.Http as ServiceRegistry
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import app.util.ResourceUtils as DimensionUtils
import kotlinx.coroutines.launch
import me.relex.circleindicator.CircleIndicator3
import java.io.IOException
import com.syverio.aiboyfriend.hideLoading
import unnamed.setSize
import unnamed.changeMarginTop as setMarginTop
import unnamed.setRoundedCorners as setRadius
import com.syverio.aiboyfriend.showLoading

class VerifyAiBoyFriendFragment : BaseTabOptionSimpleFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_verify_ai_boy_friend

    /**
     * All wiring happens here and uses requireView, which throws if the fragment has no view yet.
     */
    override fun loadData() {

        // The provider is keyed to the activity, so this instance and its job, topOffset and lover
        // are shared with the activity.
        val verifyAiBoyFriendViewModel =
            ViewModelProvider(requireActivity()).get(VerifyAiBoyFriendViewModel::class.java)
        requireView().findViewById<RelativeLayout>(R.id.confirm_button).setOnClickListener(
            ConfirmClickListener(this, verifyAiBoyFriendViewModel)
        )
        requireView().findViewById<TextView>(R.id.retry_btn).setOnClickListener {
            activity?.onBackPressed()
        }

        // A null job or a null candidates list shows a count of 0.
        requireView().findViewById<TextView>(R.id.boy_friend_amount_tv).text =
            "已为你精选${verifyAiBoyFriendViewModel.job?.candidates?.size ?: 0}位高颜值男友"

        // If job or candidates is null, the adapter is null and the pager shows no pages.
        requireView().findViewById<ViewPager2>(R.id.appearance_vp).adapter =
            verifyAiBoyFriendViewModel.job?.candidates?.let { ImageAdapter(it) }



        requireView().findViewById<CircleIndicator3>(R.id.circlePageIndicator)
            .setViewPager(requireView().findViewById(R.id.appearance_vp))

        val marginOffset = resources.getDimensionPixelOffset(R.dimen.dp_40)
        // Keeps one page on each side laid out, so the partly visible neighbours are drawn.
        requireView().findViewById<ViewPager2>(R.id.appearance_vp).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.appearance_vp).apply {
            val padding = marginOffset
            // ViewPager2's first child is its internal RecyclerView. Horizontal padding with
            // clipToPadding off leaves room for adjacent pages to show at the edges.
            val recyclerViewChild = getChildAt(0) as RecyclerView
            recyclerViewChild.setPadding(padding, 0, padding, 0)
            recyclerViewChild.clipToPadding = false
        }

        // Page height follows a 3:4 aspect ratio of the padded page width
        requireView().findViewById<ViewPager2>(R.id.appearance_vp)
            .setSize(-1f, (DimensionUtils.screenWidth() - 2 * marginOffset) * 4 / 3f)

        // Adds a dp_10 gap between adjacent pages while scrolling.
        val compositePageTransformer = CompositePageTransformer().apply {
            addTransformer(
                MarginPageTransformer(
                    resources.getDimension(R.dimen.dp_10).toInt()
                )
            )
        }
        requireView().findViewById<ViewPager2>(R.id.appearance_vp)
            .setPageTransformer(compositePageTransformer)
        // Pushes the top view down by the view model's topOffset plus dp_16.
        requireView().findViewById<RelativeLayout>(R.id.top_iv)
            .setMarginTop(verifyAiBoyFriendViewModel.topOffset + DimensionUtils.getDimension(R.dimen.dp_16))

    }


    override fun initView(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private class ConfirmClickListener(
        private val fragment: VerifyAiBoyFriendFragment,
        private val viewModel: VerifyAiBoyFriendViewModel
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            ViewModelScopes.scopeOf(viewModel).launch {
                // The view stays unclickable until the create call returns, so repeated taps do
                // not start overlapping requests.
                view.isClickable = false
                fragment.showLoading()
                // getOrNull gives null when currentItem is past the list's end, for example with
                // no candidates, and each id then becomes null.
                val vid = viewModel.job?.candidates?.getOrNull(
                    fragment.requireView().findViewById<ViewPager2>(R.id.appearance_vp).currentItem
                )?.face_id
                val dressId = viewModel.job?.candidates?.getOrNull(
                    fragment.requireView().findViewById<ViewPager2>(R.id.appearance_vp).currentItem
                )?.dress_id

                val headImage = viewModel.job?.candidates?.getOrNull(
                    fragment.requireView().findViewById<ViewPager2>(R.id.appearance_vp).currentItem
                )?.image_url
                // The view model's headImage is updated before the request and only when the image
                // URL is non-null.
                headImage?.let {
                    viewModel.headImage = it
                }
                // Only IOException is caught; any other exception ends the coroutine before the
                // loading indicator is hidden and the view is made clickable again.
                try {
                    fragment.performCreateLover(viewModel, vid, dressId, headImage, "")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                fragment.hideLoading()
                view.isClickable = true
            }

        }

    }

    /**
     * Builds one page per candidate and binds its image_url into lover_picture_iv, rounding the
     * item's corners by dp_16 on every bind.
     */
    class ImageAdapter(private val candidates: List<AiBoyFriendApi.Candidates>) :
        RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_preview, parent, false)
            )
        }


        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.itemView.setRadius(DimensionUtils.getDimension(R.dimen.dp_16))
            ImageLoader.with(holder.itemView).load(candidates[position].image_url).into(
                holder.itemView.findViewById<ImageView>(R.id.lover_picture_iv)
            )
        }

        override fun getItemCount(): Int {
            return candidates.size
        }

        class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }


    /**
     * Null ids and a null image URL are sent as empty strings, and createType may be null when
     * viewModel is null.
     */
    suspend fun performCreateLover(
        viewModel: VerifyAiBoyFriendViewModel?,
        vid: String?,
        dressId: String?,
        headImage: String?,
        remark: String
    ) {
        val result = kotlin.run {
            ServiceRegistry.create(AiBoyFriendApi::class.java).loverCreate(
                viewModel?.createType,
                vid.orEmpty(),
                dressId.orEmpty(), headImage.orEmpty(), remark
            )
        }
        // Any ec other than 0 returns without touching the view model.
        if (result.ec != 0) {
            return
        }
        // Null data also leaves the view model unchanged; otherwise lover is stored before
        // loverGenerated is set and finishCreate runs.
        result.data?.let {
            viewModel?.lover = it.lover
            viewModel?.loverGenerated?.value = true
            viewModel?.finishCreate()
        }
    }

}
