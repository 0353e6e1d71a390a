/*
 * Lets the user pick up to nine pictures and publish them as a photo post through a
 * DynamicPublishViewModel shared at activity scope. A grid adapter shows the chosen media plus a
 * trailing null "add" cell. Picking and removing keep the adapter and the view model's
 * graphicMedias list in step, then resize the view to fit the rows. Each keyword change hands
 * graphicPublishClick to the view model's toggleState. That handler builds the post fields, starts
 * the upload and finishes the activity.
 */
package com.zenmerex.dynamic.view.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.dynamic.R
import com.zenmerex.router.album.LocalMedia

import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.toast.ToastUtils
import app.upload.ContentPostHelper
import app.dynamic.binding.MediaItemBinder
import app.dynamic.detail.DynamicPublishViewModel
import app.navigation.viewModelScope as launchScope

import kotlinx.coroutines.launch

import unnamed.setSize

class PublishGraphicFragment : BaseTabOptionSimpleFragment() {
    /**
     * Set only in loadData, so the adapter, the click handler and adjustGridHeight's callers must
     * not run before it.
     */
    lateinit var viewModel2: DynamicPublishViewModel
    override fun getLayoutId(): Int {
        return R.layout.fragment_graphic
    }

    override fun initView(view: View) {
    }

    override fun loadData() {
        viewModel2 = ViewModelProvider(activity!!).get(DynamicPublishViewModel::class.java)
        val gridAdapter = ImageGridAdapter(activity!!)
        requireView().findViewById<GridView>(R.id.graphic_gridview).apply {
            adapter = gridAdapter

        }

        // The keyword value itself is not read here; every emission re-sends the same Pair.
        viewModel2.keyword.observe(this, Observer {
            viewModel2.toggleState.value = Pair(true, graphicPublishClick)
        })
    }

    private inner class ImageGridAdapter(context: Context) :
        ArrayAdapter<LocalMedia>(context, 0) {
        private val inflater = LayoutInflater.from(context)

        init {
            // A trailing null item is shown as the "add picture" cell
            add(null)
        }

        private fun collectMedia(): List<LocalMedia> {
            // The null placeholder is filtered out, so only real media are returned.
            return (0 until count).mapNotNull { getItem(it) }
        }

        private fun reloadMedia() {
            viewModel2.launchScope.launch {
                // The current selection is passed so the picker opens with it preselected; a null
                // value counts as no selection.
                val selectedMedia = viewModel2.graphicMedias.value?.toList() ?: emptyList()
                val newList = viewModel2.fetchAlbum(
                    childFragmentManager,
                    9,
                    selectedMedia
                )
                // A null or empty pick, such as a cancelled one, leaves the grid and the selection
                // unchanged.
                if (newList.isNullOrEmpty()) return@launch
                this@ImageGridAdapter.clear()
                this@ImageGridAdapter.addAll(newList)
                viewModel2.graphicMedias.value?.clear()
                viewModel2.graphicMedias.value?.addAll(collectMedia())
                // The list was changed in place, so assigning it back is what makes LiveData
                // notify observers.
                viewModel2.graphicMedias.value = viewModel2.graphicMedias.value
                // Nine picks leave no add cell; four picks give five cells.
                if (newList.size < 9) add(null)
                adjustGridHeight(this@ImageGridAdapter)
            }
        }

        /**
         * convertView is ignored, so each call inflates and binds a new cell; tapping the add cell
         * or a picture both reopen the picker.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            inflater.inflate(R.layout.item_graphic, parent, false).also { view ->
                MediaItemBinder().apply {
                    media = getItem(position)
                    removeClickListener = RemoveClickListener(this, position)
                    addClickListener = View.OnClickListener {
                        reloadMedia()
                    }
                    contentclickListener = View.OnClickListener {
                        reloadMedia()
                    }
                    bind(view)
                }
            }

        private inner class RemoveClickListener(
            private val binder: MediaItemBinder,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // position was captured when the cell was bound, and the view model copy is
                // removed before the adapter entry.
                viewModel2.graphicMedias.value?.remove(getItem(position))
                viewModel2.graphicMedias.value = viewModel2.graphicMedias.value
                remove(binder.media)
                // This restores the add cell only when it is missing. For example, removing one of
                // nine pictures leaves eight non-null cells, so a null is appended. When the last
                // cell is already null, nothing is added.
                if (count < 9 && getItem(count - 1) != null) {
                    add(null)
                }
                adjustGridHeight(this@ImageGridAdapter)
            }
        }
    }

    var graphicPublishClick: View.OnClickListener = View.OnClickListener {
        val userList = viewModel2.selectedIds.joinToString(",") { it }
        val keyword = viewModel2.keyword.value!!
        // at_collection_id falls back to an empty string when resultPair or its second value is
        // null.
        val map = mapOf(
            "post_type" to DynamicPublishViewModel.modePhoto,
            "description" to keyword,
            "topic_ids" to userList,
            "at_collection_id" to (viewModel2.resultPair.value?.second?:""),
        )
        val selectMedia = viewModel2.graphicMedias.value
        // An empty list shows a toast and returns with the button still clickable.
        if (selectMedia != null && selectMedia.size == 0) {
            ToastUtils.showToastCatching("请上传图片")
            return@OnClickListener
        } else {
            // The clicked view is disabled before the upload starts, so a second tap cannot post
            // twice while the activity finishes.
            it.isClickable = false
            ContentPostHelper.uploadFeedPosts(map, viewModel2.graphicMedias.value!!)
            KeyboardUtils.hideKeyboard(activity)
            ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_uploading))
            viewModel2.onMediaChanged(viewModel2.graphicMedias.value);
            activity?.finish()
        }
    }

    // Sizes the fragment's view so every row of the three-column grid is visible
    private fun adjustGridHeight(adapter: ImageGridAdapter) {
        // Column width is the screen width minus dp_42, split three ways. With a 1080 px screen
        // and dp_42 at 126 px, each column is 318 px.
        val colw = (ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.dp_42)) / 3f
        // This rounds up to whole rows, counting the add cell. Five cells give two rows, so height
        // = 2 × colw + 1 × dp_5.
        var size = adapter.count / 3
        if (adapter.count % 3 != 0) ++size
        val height = size * colw + (size - 1) * ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
        // The view is the fragment's root view, so the call does nothing once that view is gone.
        view?.setSize(-1f, height)
    }

}
