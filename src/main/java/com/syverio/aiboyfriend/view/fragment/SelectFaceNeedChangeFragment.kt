/*
 * A full-screen bottom dialog lets the user pick a picture, either from a remote photo list tied
 * to a lover key or from the phone's gallery, and then opens a preview of it. Two tab buttons
 * switch between two list fragments, built lazily and hosted in content_container by
 * hideAndShowFragment. Each list is filled by a loader: RemotePictureRepository calls photoList,
 * and AlbumPictureRepository pages through MediaStore with LocationPictureFetcher. Every
 * PictureItem carries a binder whose click handler copies the dialog's arguments into a Bundle,
 * adds the image url and size, and passes it to openPreview. loverKey is set in onViewCreated
 * before the default tab is clicked, so the remote loader can read it.
 */
package com.syverio.aiboyfriend.view.fragment

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.media.ExifInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import android.provider.MediaStore
import com.syverio.aiboyfriend.MediaUtils
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import androidx.lifecycle.viewModelScope
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.router.album.LocalMedia
import app.util.AppContextHolder
import app.util.ResourceUtils as DimensionUtils
import app.util.AppUtils
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import com.syverio.aiboyfriend.view.item.GridSpacingItemDecoration
import com.syverio.aiboyfriend.view.item.PictureItem
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import com.syverio.aiboyfriend.hideLoading
import com.syverio.aiboyfriend.loadImageUrl
import com.syverio.aiboyfriend.openPreview
import com.syverio.aiboyfriend.showLoading

class SelectFaceNeedChangeFragment:BaseDialogFragment() {
    /**
     * Cached list fragments, one per tab, filled on first use by getRemoteFragment and
     * getAlbumFragment so each tab builds its fragment once.
     */
    private var remoteFragment:Fragment? = null
    private var albumFragment:CommonListFragment? = null
    /**
     * Empty until onViewCreated reads key_lover; RemotePictureRepository sends it to photoList.
     */
    private var loverKey = ""

    /**
     * Reads gallery pictures through the given resolver; with a null resolver every page comes
     * back empty.
     */
    class LocationPictureFetcher(private val contentResolver:ContentResolver?) {
        /** A page of 50 of the phone's still pictures (no GIFs), newest first. */
        private suspend fun fetchPictures(page:Int) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val found = mutableListOf<LocalMedia>()
            contentResolver?.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
                MediaStore.Images.Media.MIME_TYPE + "!=?", arrayOf("image/gif"),
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                if (cursor.moveToPosition(page * 50)) {
                    // Runs only when row page * 50 exists, otherwise the page is empty; it then
                    // reads up to 50 rows and stops early at the cursor's end, so page 2 covers
                    // rows 100 to 149 and a short last page returns fewer.
                    do {
                        // Columns 0 and 1 follow the projection order above: _ID, then DATA.
                        found += LocalMedia().apply { id = cursor.getLong(0); realPath = cursor.getString(1) }
                    } while (found.size < 50 && cursor.moveToNext())
                }
            }
            // The Int and Boolean are the page and whether it is past the first; fetchNextPageData
            // uses only the list.
            Triple<List<LocalMedia>?, Int, Boolean>(found, page, page > 0)
        }
        /**
         * Each picture becomes an (id, path) pair, with a null path turned into an empty string.
         */
        suspend fun fetchNextPageData(page:Int) =
            fetchPictures(page).first?.map { Pair(it.id,it.realPath.orEmpty()) } ?: emptyList()
    }

    /**
     * Wraps a loader in a list fragment laid out as a three-column grid with 3dp spacing.
     */
    private fun createListFragment(loader: ListLoader) =
        ConfigurableListFragment().apply {
            recyclerConfig = { recyclerList ->
                val gridLayoutManager = GridLayoutManager(this@SelectFaceNeedChangeFragment.activity,3)
                // picture items take one column, any other item takes the whole row
                gridLayoutManager.spanSizeLookup = object:GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Looks up the adapter's model at the position, so a PictureItem fills one
                        // of three spans.
                        return when (getAdapter().models[position]) {
                            is PictureItem -> 1
                            else -> 3
                        }
                    }
                }
                recyclerList.layoutManager = gridLayoutManager
                for(index in recyclerList.itemDecorationCount - 1 downTo 0) {
                    // Removing from the last index down keeps the remaining indices valid, and
                    // clearing first stops spacing decorations from stacking if this config runs
                    // again.
                    recyclerList.removeItemDecorationAt(index)
                }
                recyclerList.addItemDecoration(GridSpacingItemDecoration(3,
                    DimensionUtils.getDimension(R.dimen.dp_3),false))
            }
            this.loader = loader
        }


    /**
     * Loader for the gallery tab; pageNumber holds the page last requested, and the nested binders
     * reach the dialog through fragment.
     */
    class AlbumPictureRepository(val fragment: SelectFaceNeedChangeFragment) : ListLoader {
        private val fetcher = LocationPictureFetcher(fragment.activity?.contentResolver)
        private var pageNumber = 0

        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            // A FRESH load restarts at page 0 and any other load moves to the next page, so the
            // first load-more asks for page 1. The page loaded last is kept in the list's paging
            // params, which a FRESH load clears.
            if(params.loadingListener.params["page"] == null){
                pageNumber = 0
            }else{
                pageNumber++
            }
            // Storing the page makes the next non-fresh call see a value and move on by one.
            params.loadingListener.params["page"] = pageNumber.toString()
            params.loadingState.value = true
            // Each (id, path) pair becomes a PictureItem built from the path and id, with a click
            // binder attached.
            return fetcher.fetchNextPageData(pageNumber).map { pair ->
                PictureItem(pair.second,pair.first).apply {
                    preCallback = AlbumItemBinder(pair,this@AlbumPictureRepository)
                }
            }.toMutableList()
        }

        /**
         * On click, resolves an image url for the local path and opens a preview sized from the
         * file itself.
         */
        class AlbumItemBinder(private val pair:Pair<Long,String>,private val repository: AlbumPictureRepository) : ItemBinder<PictureItem.ViewHolder> {
            override fun bind(viewHolder: PictureItem.ViewHolder) {
                viewHolder.itemView.setOnClickListener {
                    repository.fragment.getAlbumListFragment()?.viewModel?.apply {
                        // Runs in the album list's view model scope; nothing happens if that
                        // fragment or its view model is not there.
                        viewModelScope.launch {
                                repository.fragment.showLoading()
                                val imagUrl = repository.fragment.getAlbumListFragment()?.viewModel?.let {
                                    // imagUrl is null when the view model is gone by this point,
                                    // and the Bundle then carries a null url.
                                    loadImageUrl(it,pair.second)
                                }
                                repository.fragment.activity?.application?.let { application ->
                                    openPreview(application,Bundle().apply {
                                        // Copying the dialog's arguments passes key_lover and any
                                        // other caller keys on to the preview.
                                        putAll(repository.fragment.arguments)
                                        putString("key_image_url",imagUrl)
                                        putString("key_fetch_album_image",pair.second)
                                        val size = MediaUtils.getImageSizeForUrl(pair.second)
                                        val orientation = MediaUtils.getImageOrientationForUrl(repository.fragment.context,pair.second)
                                        // EXIF orientation 6 and 8 mean the image is rotated by 90 degrees
                                        if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                            // Swaps the dimensions, so a 4000 by 3000 file with
                                            // orientation 6 is sent as width 3000 and height 4000.
                                            val width = size[0]
                                            size[0] = size[1]
                                            size[1] = width
                                        }
                                        putInt("width",size[0])
                                        putInt("height",size[1])
                                    })
                                }
                                // Runs after the preview has been opened, or right away when no
                                // application is available.
                                repository.fragment.hideLoading()
                        }
                    }
                }
            }
        }

    }

    /**
     * Loader for the remote tab; each load asks photoList for the current lover key.
     */
    class RemotePictureRepository(private val fragment: SelectFaceNeedChangeFragment) : ListLoader {
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            val api = params.createService(AiBoyFriendApi::class.java)
            val loverKey = fragment.getLoverKey()
            // Sends the lover key and 20; a null response, data or list gives an empty list.
            return api.photoList(loverKey,20)?.data?.lists?.map { photo ->
                PictureItem(photo.cover_url).apply {
                    preCallback = RemoteItemBinder(photo,this@RemotePictureRepository)
                }
            }?.toMutableList()?:ArrayList()
        }

        /**
         * The preview gets the photo's cover url and the width and height reported by the server,
         * with no orientation swap.
         */
        class RemoteItemBinder(private val photo: AiBoyFriendApi.Photo,private val repository: RemotePictureRepository) : ItemBinder<PictureItem.ViewHolder> {
            override fun bind(viewHolder: PictureItem.ViewHolder) {
                viewHolder.itemView.setOnClickListener {
                    repository.fragment.activity?.application?.let { application ->
                        openPreview(application,Bundle().apply {
                            putAll(repository.fragment.arguments)
                            putString("key_image_url",photo.cover_url)
                            putInt("width",photo.width)
                            putInt("height",photo.height)
                        })
                    }
                }
            }

        }

    }

    /**
     * Fragments are tagged by their hashCode string, so a fragment is added only the first time it
     * is shown and later switches just hide and show.
     */
    private fun hideAndShowFragment(hideFragment: Fragment, toFragment: Fragment) {
        childFragmentManager.beginTransaction().run {
            hide(hideFragment)
            if(childFragmentManager.findFragmentByTag(toFragment.hashCode().toString())?.isAdded != true){
                add(R.id.content_container,toFragment,toFragment.hashCode().toString())
            }
            show(toFragment)
            // Allowing state loss lets a tab switch commit even after the host's state has been
            // saved.
            commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_face_need_change,container,false)
    }

    /**
     * Sizes the dialog window to the screen, pins it to the bottom, removes decor padding and dims
     * what lies behind at 0.3.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.let {
            it.decorView.setPadding(0,0,0,0)
            val attrs = it.attributes
            attrs.width = DimensionUtils.getScreenWidth()
            attrs.height = DimensionUtils.getScreenHeight()
            attrs.gravity = Gravity.BOTTOM
            attrs.dimAmount = 0.3f
            it.attributes = attrs
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here, before the default tab click below triggers the remote list.
        loverKey = arguments?.getString("key_lover")?:""
        requireView().findViewById<View>(R.id.boy_friend_face_btn).setOnClickListener {
            (it.parent as View).background = DimensionUtils.getDrawable(R.mipmap.bg_select_boy_friend_face)
            hideAndShowFragment(getAlbumFragment(),getRemoteFragment())
        }
        requireView().findViewById<View>(R.id.album_face_btn).setOnClickListener {
            val fragmentActivity = activity
            // Asks for storage permission with request code 1111 when it is missing or there is no
            // activity; the album tab below is shown either way.
            if (fragmentActivity == null || ContextCompat.checkSelfPermission(fragmentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity?.apply {
                    ActivityCompat.requestPermissions(this,arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),1111
                    )
                }
            }
            (it.parent as View).background = DimensionUtils.getDrawable(R.mipmap.bg_select_album_face)
            // The tab's parent gets the album background before the switch.
            hideAndShowFragment(getRemoteFragment(),getAlbumFragment())
        }
        requireView().findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Opens on the remote tab; this also builds the album fragment, which is passed to hide
        // but not added until its tab is chosen.
        requireView().findViewById<View>(R.id.boy_friend_face_btn).performClick()
    }

    /**
     * Built once from a new AlbumPictureRepository and cached in albumFragment.
     */
    private fun getAlbumFragment() =
        albumFragment?:AlbumPictureRepository(this).let {
            createListFragment(it).apply {
                albumFragment = this
            }
        }

    /**
     * Built once from a new RemotePictureRepository and cached in remoteFragment.
     */
    private fun getRemoteFragment() =
        remoteFragment?:RemotePictureRepository(this).let {
            createListFragment(it).apply {
                remoteFragment = this
            }
        }

    /**
     * Lets AlbumItemBinder reach the album list's view model.
     */
    private fun getAlbumListFragment() = albumFragment

    /**
     * Lets RemotePictureRepository read the key set in onViewCreated.
     */
    private fun getLoverKey() = loverKey

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
