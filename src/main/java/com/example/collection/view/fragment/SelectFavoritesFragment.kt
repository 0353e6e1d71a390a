/*
 * Lets the user pick a favorites folder, or start creating a new one, from a list whose loading
 * and adapter come from the base tab list fragment. The companion launchers open it in a container
 * screen with a Bundle of options. onAttach reads those options into fields, and loadData copies
 * them onto the view model before the base load runs and the click binders are registered.
 * Clicking a folder row returns its id and title, either to a parent MeteorSelectFDialogFragment
 * or as an activity result that also finishes the activity. Clicking a NewsFavoriteItem row opens
 * NewFolderDialogFragment, whose onFolderCreated callback asks the view model to create the
 * folder.
 */
package com.example.collection.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.navigation2.Navigator
import app.recycler.BaseItem
import app.recycler.binder.CementBinder as ItemClickBinder
import app.collection.manage.FavoriteItem
import app.collection.manage.NewsFavoriteItem
import collection.viewmodel.SelectFavoritesViewModel
import com.example.collection.R
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.example.collection.view.fragment.dialog.NewFolderDialogFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment

class SelectFavoritesFragment: BaseTabOptionListV2Fragment<SelectFavoritesViewModel>(), NewFolderDialogFragment.OnFolderCreatedListener {

    companion object LAUNCHER {

        /**
         * A null isCreate leaves the create key out of the bundle, and loadData then falls back to
         * true. The dialog flag is always false here, so the result goes back through the
         * activity.
         */
        fun launchForResult(activity: Activity, folderSelected: String? , requestCode: Int, isCreate: Boolean? = true) {
            val bundle = Bundle()
            bundle.putString("selectFavoritesFragment_folder_selected", folderSelected)
            isCreate?.let {
                bundle.putBoolean("selectFavoritesFragment_folder_is_create", it)
            }
            bundle.putBoolean("select_favorites_is_dialog", false)
            val title = activity.resources.getString(R.string.collection_select_favorites_folder)
            Navigator.startCommonShowFragmentForResult(activity, R.mipmap.back_gray_icon, title, SelectFavoritesFragment::class.java.name, bundle, requestCode)
        }

        /**
         * Builds the same bundle as launchForResult, but only navigates when the fragment is
         * added, because reading its resources needs an attached fragment. If the fragment is not
         * added, the call does nothing.
         */
        fun launchFromFragment(fragment: Fragment, folderSelected: String? , requestCode: Int, isCreate: Boolean? = true){
            val bundle = Bundle()
            bundle.putString("selectFavoritesFragment_folder_selected", folderSelected)
            isCreate?.let {
                bundle.putBoolean("selectFavoritesFragment_folder_is_create", it)
            }
            bundle.putBoolean("select_favorites_is_dialog", false)
            if(fragment.isAdded) {
                val title = fragment.resources.getString(R.string.collection_select_favorites_folder)
                Navigator.startCommonShowFragmentForResultFromFragment(
                    fragment, R.mipmap.back_gray_icon,
                    title, SelectFavoritesFragment::class.java.name, bundle, requestCode
                )
            }
        }

    }

    var folderSelected: String? = null

    var contentId: String = ""

    /**
     * Request code passed to NewFolderDialogFragment, with this fragment as the caller.
     */
    private var newFolderRequestCode: Int = 1001;



    override fun getViewModelClass(): Class<SelectFavoritesViewModel> {
        return SelectFavoritesViewModel::class.java
    }

    /**
     * Each binder maps a view holder class to click handling. The two holder types lead to
     * different actions: selecting a folder or opening the create-folder dialog.
     */
    fun registerBinders() {
        getAdapter().register(object : ItemClickBinder<FavoriteItem.FavoriteViewHolder>(FavoriteItem.FavoriteViewHolder::class.java) {
            override fun onBind(vh: FavoriteItem.FavoriteViewHolder): View {
                return vh.itemView
            }

            override fun onClick(v: View, vh: FavoriteItem.FavoriteViewHolder,
                                     position: Int, item: BaseItem<*>) {
                // Greys the clicked row's name before the selection is handed on.
                vh.name.setTextColor(ContextCompat.getColor(vh.itemView.context, R.color.color_999999))
                onFavoriteSelected(item)
            }
        })
        getAdapter().register(object :ItemClickBinder<NewsFavoriteItem.NewsFavoriteHolder>(NewsFavoriteItem.NewsFavoriteHolder::class.java){
            override fun onBind(vh: NewsFavoriteItem.NewsFavoriteHolder): View {
                return vh.itemView
            }

            override fun onClick(view: View, vh: NewsFavoriteItem.NewsFavoriteHolder, position: Int, item: BaseItem<*>) {
                showCreateFolderDialog()
            }
        })
    }

    fun sendDialogResult(id: String?, title: String?, private: Boolean?) {
        (parentFragment as? MeteorSelectFDialogFragment)?.handleSelectFavorites(id, title, private)
    }

    fun showCreateFolderDialog() {
        NewFolderDialogFragment.showNewFolderDialog(
            this,
            newFolderRequestCode,
            "NewFolderDialogFragment"
        )
    }

    fun onFavoriteSelected(model: BaseItem<*>) {
        // Items that are not a FavoriteItem are ignored.
        val item = model as? FavoriteItem ?: return
        // In dialog mode, id, title and privacy go to the parent. If the parent is not a
        // MeteorSelectFDialogFragment, nothing happens.
        if (arguments?.getBoolean("select_favorites_is_dialog") == true) {
            sendDialogResult(item.favorite?.id, item.favorite?.title, item.favorite?.is_private)
        }else{
            val intent = Intent()
            // The activity result carries only id and title, not the privacy flag.
            intent.putExtra("selectFavoritesFragment_set_result_id", item.favorite?.id)
            intent.putExtra("selectFavoritesFragment_set_result_title", item.favorite?.title)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onFolderCreated(title: String, type: Int) {
        viewModel.createNewFolder(title, type)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bundle.getString with a default returns "" when the key is missing or holds null. A
        // launch with folderSelected = null therefore leaves folderSelected as "".
        arguments?.getString("selectFavoritesFragment_folder_selected", "")?.let {
            folderSelected = it
        }
        arguments?.getString("selectFavoritesFragment_content_id_selected")?.let {
            contentId = it
        }
    }

    override fun loadData() {
        viewModel.selectedId = folderSelected
        viewModel.searchKeyword = contentId
        // ownFavoritesOnly is true only when the request_code argument equals 11100. A missing key
        // reads as 0, so it is false.
        viewModel.ownFavoritesOnly = arguments?.getInt("request_code") == 11100
        // With no create key in the bundle, the default true applies. For example,
        // launchForResult(..., isCreate = null) gives canCreateFolder = true.
        arguments?.getBoolean("selectFavoritesFragment_folder_is_create", true)?.let {
            viewModel.canCreateFolder = it
        }
        arguments?.getBoolean("selectFavorite_content_change_favorite", false)?.let {
            viewModel.contentMode = it
        }
        // The view model fields are all assigned before super.loadData(), and the binders are
        // registered after it.
        super.loadData()
        registerBinders()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
