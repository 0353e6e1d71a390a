/*
 * Second step of the region picker: it lists SubX entries and returns the tapped one. start packs
 * the list under "sub_list" and opens it inside RegionsActivity. onViewCreated hands that list to
 * the view model, and loadData attaches a click binder. A click on a SubRegionAdapter item sets
 * RESULT_OK with the item's cn under "city_name" and finishes, handing control back to the screen
 * that launched it.
 */
package com.zenmerex.regions.view.f

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.region.list.SubRegionAdapter
import app.region.list2.SubXRegionsViewModel
import app.list.PagingListViewModel
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.regions.bean.SubX
import com.zenmerex.regions.view.a.RegionsActivity

class Regions2Fragment : BaseTabOptionListV2Fragment<SubXRegionsViewModel>() {

    override fun getViewModelClass(): Class<out PagingListViewModel> = SubXRegionsViewModel::class.java

    companion object {
        fun start(activity: Activity?, list: ArrayList<SubX>?) {
            // A null list opens nothing, but an empty list still opens an empty screen.
            if (list == null) return
            val bundle = Bundle()
            bundle.putParcelableArrayList("sub_list", list)
            RegionsActivity.startWithBundle(
                activity,
                Regions2Fragment::class.java.name, bundle
            )
        }


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty list, so the view model never gets null.
        viewModel.subs = arguments?.getParcelableArrayList("sub_list") ?: arrayListOf()
    }

    override fun loadData() {
        super.loadData()
        setupItemClick()

    }


    fun setupItemClick() {
        getAdapter().addBinder(object : CementBinder<SubRegionAdapter.SubRegionViewHolder>(SubRegionAdapter.SubRegionViewHolder::class.java) {
            override fun onBind(viewHolder: SubRegionAdapter.SubRegionViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: SubRegionAdapter.SubRegionViewHolder, position: Int, rawModel: BaseItem<*>) {
                returnSelectedCity(rawModel)

            }
        })
    }



    fun returnSelectedCity(item: BaseItem<*>?) {
        // Other item types are ignored and the screen stays open.
        if (item !is SubRegionAdapter) {
            return
        }
        val intent = Intent()
        val bundle = Bundle()
        // A null subRegion or cn stores null under "city_name" rather than skipping the key.
        bundle.putString("city_name", item?.subRegion?.cn)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
