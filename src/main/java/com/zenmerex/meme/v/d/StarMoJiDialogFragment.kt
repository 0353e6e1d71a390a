/*
 * Fetches the emoticon categories for a group in the background and then shows them in a dialog
 * pinned to the bottom of the currently visible activity. The path runs from `launch` to
 * `CategoryLoader.load`, which makes the network call, and on to `DialogShower.show`, which runs
 * on the main thread and builds the dialog's arguments. Once the dialog's view exists, it copies
 * the same two argument values into a `StarMoJiContainerFragment` and places that fragment inside
 * its layout. A fixed fragment tag stops a second dialog from being stacked while one is still
 * attached.
 */
package com.zenmerex.meme.v.d

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.memelibs.R
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.meme.model.MemeApi
import com.zenmerex.meme.v.f.StarMoJiContainerFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import common.app.network.api.ServiceRegistry
import common.core.utils.DimenUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StarMoJiDialogFragment : BaseDialogFragment() {
    companion object {
        fun launch(groupId: String?, inputId: String?) {
            // A null `groupId` means nothing is fetched and nothing is shown. The same value is
            // used both as the request's `group_id` and as the key later put into the dialog
            // arguments. `GlobalScope` is not tied to any screen's lifecycle.
            groupId?.let { GlobalScope.launch { CategoryLoader(it, it).run { load() } } }
        }

        class CategoryLoader(
            private val groupId: String,
            private val groupIdKey: String
        ) {

            suspend fun CoroutineScope.load() {
                val params = LinkedHashMap<String, String>()
                params["group_id"] = groupId
                // Any exception, whether from looking up the service or from the request itself,
                // ends the load quietly with no dialog.
                val responseModel = try {
                    val emoticonApi = ServiceRegistry.loadService(MemeApi::class.java)
                    emoticonApi.listEmoticons(params)
                } catch (e: Exception) {
                    return
                }

                // A dialog is shown only when `ec` is 0 and both `data` and its `categories` are
                // non-null. An empty category list still opens the dialog.
                if (responseModel.ec == 0) {
                    responseModel.data?.let {
                        val categoryList = it.categories
                        if (categoryList != null) {
                            // Fragment transactions and reading the visible activity happen on the
                            // main thread, so the show step is moved there.
                            withContext(Dispatchers.Main) {
                                DialogShower(categoryList, this@CategoryLoader).run { show() }
                            }
                        }
                    }
                }
            }

            class DialogShower(
                private val categories: List<MemeApi.CategoryInfo>,
                private val outer: CategoryLoader
            ) {

                suspend fun CoroutineScope.show() {
                    // `putParcelableArrayList` needs an `ArrayList`, so the categories are copied
                    // into one whatever list type the response held.
                    val categoriesCopy = ArrayList<MemeApi.CategoryInfo>()
                    categoriesCopy.addAll(categories)

                    // If no visible activity is reported, or its reference is gone, nothing is
                    // shown.
                    val activity = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()
                    activity?.let {
                        val fragmentManager = it.supportFragmentManager
                        // A destroyed manager cannot take a transaction. An existing fragment
                        // under this tag means a dialog is already up, so a repeat call adds no
                        // second one.
                        if (!fragmentManager.isDestroyed && fragmentManager.findFragmentByTag("StarMoJiDialogFragment_tag") == null) {
                            val starMoJiDialogFragment = StarMoJiDialogFragment()
                            val args = Bundle()
                            args.putString("group_id_key", outer.groupIdKey)
                            args.putParcelableArrayList("category_list_key", categoriesCopy)
                            starMoJiDialogFragment.arguments = args
                            // Allowing state loss lets the dialog be shown even after the activity
                            // has saved its state, in which case it is not restored later.
                            starMoJiDialogFragment.showAllowingStateLoss(fragmentManager, "StarMoJiDialogFragment_tag")
                        }
                    }
                }
            }
        }
    }

    private val tabTag = "StarMoJiDialogFragment_tab"

    fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The receiver is the child fragment to place, and `this@StarMoJiDialogFragment` is the dialog
     * that hosts it. A null receiver does nothing. If no fragment holds the tag, the child is
     * added to container `id`; otherwise the container's content is replaced by it.
     */
    fun Fragment?.showChildFragment(id: Int, tag: String?) {
        this ?: return
        this@StarMoJiDialogFragment.childFragmentManager?.run {
            if (isDestroyed) {
                return@run
            }

            return@run if (findFragmentByTag(tag) == null) {
                beginTransaction().add(id, this@showChildFragment, tag).commitAllowingStateLoss()
            } else {
                beginTransaction().replace(id, this@showChildFragment, tag).commitAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_star_moji_layout, container, false)
    }

    /**
     * Window attributes are set on every resume: full width, a fixed height from `dp_314`,
     * attached to the bottom, with a 0.3 dim behind. Zeroing the decor padding lets the full width
     * reach the screen edges.
     */
    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = DimenUtils.getDimension(R.dimen.dp_314)
        attributes?.gravity = Gravity.BOTTOM
        attributes?.dimAmount = 0.3F
        window?.attributes = attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = StarMoJiContainerFragment()
        val bundle = Bundle()
        // Both argument values are passed on unchanged, so the container sees the group key and
        // category list that `DialogShower` put in.
        bundle.putString("group_id_key", this.arguments?.getString("group_id_key"))
        bundle.putParcelableArrayList("category_list_key", this.arguments?.getParcelableArrayList("category_list_key"))
        fragment.arguments = bundle

        fragment.showChildFragment(R.id.fl_start_moji, tabTag)
    }
}
