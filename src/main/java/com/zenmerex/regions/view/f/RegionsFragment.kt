/*
 * First step of a two-level region picker. It lists Sub entries passed under "sub_list" in a
 * RegionsActivity. Tapping an entry whose sub list is non-empty opens Regions2Fragment; otherwise
 * the entry's cn is returned under "province_name" and the activity finishes. The tapped name is
 * kept in provinceName. When dispatchResult receives RESULT_OK for request 1002 from the child
 * screen, the name is merged into the child's extras, so the caller gets both "city_name" and
 * "province_name".
 */
package com.zenmerex.regions.view.f

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.region.list.RegionAdapter
import app.region.list2.SubRegionsViewModel
import app.list.PagingListViewModel
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.regions.bean.Sub
import com.zenmerex.regions.view.a.RegionsActivity

class RegionsFragment : BaseTabOptionListV2Fragment<SubRegionsViewModel>(), BaseFragment.ActivityResultListener {

    override fun getViewModelClass(): Class<out PagingListViewModel> = SubRegionsViewModel::class.java

    companion object {
        fun start(activity: Activity?, superior: String, list: ArrayList<Sub>?) {


            // A null list launches nothing.
            if (list == null) return
            val bundle = Bundle()
            bundle.putString("sub_superior", superior)
            bundle.putParcelableArrayList("sub_list", list)
            RegionsActivity.startWithBundle(
                activity,
                RegionsFragment::class.java.name, bundle
            )
        }
    }


    /**
     * Set on every click, before it is decided whether to open cities; the empty default makes
     * handleActivityResult drop results if no entry was tapped.
     */
    var provinceName: String? = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.subs = arguments?.getParcelableArrayList("sub_list") ?: arrayListOf()
    }

    override fun loadData() {
        super.loadData()
        setupItemClick()
        // Registers this fragment so dispatchResult can receive the child screen's result.
        setResultListener(this)
    }

    fun setupItemClick() {
        getAdapter().addBinder(object : CementBinder<RegionAdapter.RegionViewHolder>(RegionAdapter.RegionViewHolder::class.java) {
            override fun onBind(viewHolder: RegionAdapter.RegionViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: RegionAdapter.RegionViewHolder, position: Int, rawModel: BaseItem<*>) {
                handleItemClick(rawModel)


            }
        })
    }

    /**
     * Opens the city list when the clicked province has sub-regions,
     * otherwise returns the province right away.
     */
    fun handleItemClick(item: BaseItem<*>?) {
        if (item is RegionAdapter) {
            provinceName = item.sub?.cn
            // A non-empty sub list opens the city screen, and this screen stays open to receive
            // its result.
            if (null != item.sub?.sub && !item.sub?.sub.isNullOrEmpty()) {
                Regions2Fragment.start(activity, item.sub?.sub)
                return
            }
            returnSelectedProvince(item)
        }
    }

    fun handleActivityResult(intent: Intent?) {
        val extras = intent?.extras
        // Without a recorded province the child's result is dropped and this screen stays open.
        if (provinceName.isNullOrEmpty()) return

        // Example: the child returns "city_name"=A and provinceName is B, so the result holds A
        // under "city_name" and B under "province_name".
        extras?.putString("province_name", provinceName)  // add current province content
        val data = Intent()
        data.putExtras(extras)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }


    /*  return select result.to RegionsActivity,  finish  */
    fun returnSelectedProvince(item: BaseItem<*>?) {
        if (item !is RegionAdapter) {
            return
        }
        val intent = Intent()
        val bundle = Bundle()
        // A null sub or cn stores null under "province_name".
        bundle.putString("province_name", item?.sub?.cn)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun dispatchResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Other request codes, or a cancelled city screen, are ignored, leaving the province list
        // showing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            handleActivityResult(intent)
        }
    }



}
