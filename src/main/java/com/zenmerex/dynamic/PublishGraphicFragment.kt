/*
 * Collects up to nine picked media items, a description and selected topics, then submits them
 * together as one upload task. The fragment and its host activity share a PublishViewModel. The
 * grid adapter keeps selectedMedia in step with what the grid shows. Each change to the
 * description puts the publish listener into publishAction. When clicked, the listener builds file
 * parts and a form body, submits them, hides the keyboard and finishes the activity.
 */
package com.zenmerex.dynamic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.utils.ActivityUtils
import app.base.utils.UIUtils
import app.base.utils.toast.ToastUtils
import app.meteor.net.upload.UploadHelper
import app.meteor.publish.MediaItemView
import app.meteor.publish.PublishViewModel
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.option.AlbumOption
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.Album
import kotlinx.android.synthetic.main.fragment_graphic.*

class PublishGraphicFragment : BaseTabOptionSimpleFragment() {

    // This listener reads viewModel2, so it can only run after initViews has set it;
    // description.value!! throws if no description was ever set.
    var graphicPublishClick = View.OnClickListener {
        val list =
            viewModel2.selectedMedia.map { UploadHelper.requestBuilder().createFilePart(it) }
        // Topic ids are joined with commas, so ids 3 and 7 give "3,7", and no topics give an empty
        // string.
        val topic = viewModel2.selectedTopics.joinToString(separator = ",") { it.mTopic.id }
        val content = viewModel2.description.value!!
        val body =
            UploadHelper.requestBuilder().createFormBody(
                "dynamic",
                mapOf(
                    "post_type" to 1.toString(),
                    "description" to content,
                    "topic_ids" to topic
                )
            )
        val task =
            UploadHelper.requestBuilder().createTask(body, list.toTypedArray())
        task.prepare()
        UploadHelper.submit(task)
        ActivityUtils.hideSoftInput(activity)

        // The uploading toast shows only when at least one file part exists; a text-only post
        // closes without it.
        if(list.isNotEmpty()){
            ToastUtils.show(UIUtils.getString(R.string.meteor_uploading))
        }
        activity?.finish()
    }

    lateinit var viewModel2: PublishViewModel

    override fun initViews() {
        // Scoping the ViewModel to the activity means the activity and this fragment read and
        // write the same selections.
        viewModel2 = ViewModelProvider(activity!!).get(PublishViewModel::class.java)
        val fragmentParams = view!!.layoutParams
        //修正根布局高度
        fragmentParams.height = UIUtils.getScreenHeight()
        view?.layoutParams = fragmentParams
        val adapter = MediaAdapter(activity!!)
        graphic_gridview.adapter = adapter
        // Every description change sets publishAction to true with the same listener; nothing in
        // this code sets it back to false.
        viewModel2.description.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                viewModel2.publishAction.value = Pair(true, graphicPublishClick)
            }
        })

    }

    override fun setupViews(view: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_graphic
    }

    inner class MediaAdapter(context: Context) : ArrayAdapter<LocalMedia>(context, 0) {
        private val inflater = LayoutInflater.from(context)

        /**
         * The null item is the add slot; getMediaList skips nulls, so the grid shows the
         * selections plus one add cell.
         */
        init {
            add(null)
        }

        fun getMediaList(): List<LocalMedia> {
            val mediaList = mutableListOf<LocalMedia>()
            for (index in 0 until count) {
                val item = getItem(index)
                if (item != null) mediaList.add(item)
            }
            return mediaList
        }

        fun openAlbum() {
            Album.select(
                AlbumOption(
                    selectList = this.getMediaList(),
                    maxSelectNum = 9,
                    skipUCrop = true,
                    isPreviewImage = true,
                    submitText = "下一步"
                )
            ) {
                // The album result replaces the whole list, and the add slot comes back only while
                // fewer than nine are chosen: four picks show five cells, nine show nine.
                clear()
                addAll(it)
                viewModel2.selectedMedia.clear()
                viewModel2.selectedMedia.addAll(getMediaList())
                if (it.size < 9) add(null)
            }
        }

        /**
         * A new row is inflated on every call because convertView is never reused.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = inflater.inflate(R.layout.item_graphic, parent, false)
            val item = MediaItemView().apply { bind(getItem(position)) }
            item.setRemoveClickListener(View.OnClickListener {
                // After the removal, selectedMedia is rebuilt from the adapter so the upload list
                // matches the grid.
                remove(item.media)
                viewModel2.selectedMedia.clear()
                viewModel2.selectedMedia.addAll(getMediaList())
            })
            item.setAddClickListener(View.OnClickListener {
                openAlbum()
            })
            item.setContentclickListener(View.OnClickListener {
                openAlbum()
            })
            item.setupView(v)
            return v
        }
    }
}
