/*
 * Shows a list of creation ways taken from the arguments and reports the wayCode of the clicked
 * entry through an optional callback. show stores the list and the title in the arguments and adds
 * the dialog under its class name as the tag. center fills in a fixed title and the default
 * four-entry list. A click records selectionMade and dismisses the dialog. Any other teardown
 * makes onDestroyView report CreateWayType.NONE.value. A restored instance has lost its callback,
 * so it dismisses itself before building any views.
 */
package com.syverio.aiboyfriend.view.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.view.item.CreateWayItem
import com.syverio.aiboyfriend.model.CreateWayType
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment

/**
 * Lists creation ways from the arguments and reports the chosen wayCode, or
 * CreateWayType.NONE.value when closed without a pick.
 */
class SelectCreateBFDialogFragment : BaseDialogFragment() {

    /**
     * This is held only in memory and is lost when the fragment is recreated. That is why
     * onViewCreated checks it together with savedInstanceState.
     */
    var callback: ((Int) -> Unit)? = null

    // Set once a way is picked, so that dismissing does not report NONE
    private var selectionMade = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_create_boy_firend_layouy, container, false)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.apply {
            width = DimensionUtils.getPixels(R.dimen.dp_296)
            height = DimensionUtils.getPixels(R.dimen.dp_345)
            gravity = Gravity.CENTER
            dimAmount = 0.3f
            dialog?.window?.attributes = this
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored instance has no callback and NONE was already reported, so it closes at once.
        if (savedInstanceState != null && callback == null) {
            dismissAllowingStateLoss()
            return
        }
        setupTitle()
        setupList()
        setupCloseButton()
    }

    private fun setupCloseButton() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    private fun setupList() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        val adapter = ItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_select_create).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_select_create).layoutManager = layoutManager
        // The same spacing goes on both the top and the bottom of every item. With 7 dp, two
        // neighbouring rows end up 14 dp apart, and the first and last rows get 7 dp at the list
        // edges.
        val decorationSpace = DimensionUtils.getPixels(R.dimen.dp_7)
        requireView().findViewById<RecyclerView>(R.id.rv_select_create).addItemDecoration(SpacingDecoration(decorationSpace))
        val createWays =
            arguments?.getParcelableArrayList<CreateWay>("key_create_way_list")
        if (createWays != null) {
            // Each CreateWay is wrapped in a CreateWayItem, keeping the order of the arguments
            // list.
            val items = createWays.map { CreateWayItem(it) }
            adapter.setItems(items)
        }
        setupAdapterClicks(adapter)
    }

    private fun setupAdapterClicks(adapter: ItemAdapter?) {
        // The binder is keyed by CreateWayItem.ViewHolder. Its onClick hands the clicked model to
        // handleSelection.
        adapter?.addBinder(object :
            CementBinder<CreateWayItem.ViewHolder>(CreateWayItem.ViewHolder::class.java) {
            override fun onBind(holder: CreateWayItem.ViewHolder): View {
                return holder.itemView
            }

            override fun onClick(
                view: View,
                holder: CreateWayItem.ViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                handleSelection(model)
            }
        })
    }

    private fun handleSelection(model: BaseItem<*>?) {
        // Models of any other type are ignored, and the dialog stays open.
        if (model is CreateWayItem) {
            callback?.invoke(model.createWay.wayCode)
            // The flag only has to be set before the view is destroyed, and the dismiss that
            // follows comes after it. Without the flag, onDestroyView would also send NONE after
            // the real wayCode.
            selectionMade = true
            dismissAllowingStateLoss()
        }
    }

    private fun setupTitle() {
        val title = arguments?.getString("create_title")
        if (title != null) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    class SpacingDecoration(private var spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Adding to the offsets rather than setting them keeps whatever the base call put into
            // outRect.
            outRect.bottom += spacing
            outRect.top += spacing
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!selectionMade) {
            // This is reached by the close icon and by any teardown without a pick, including the
            // self-dismiss of a restored instance, which has no callback to call.
            callback?.invoke(CreateWayType.NONE.value)
        }
    }

    companion object {

        fun center(
            fragmentManager: FragmentManager?,
            callback: ((Int) -> Unit)?
        ) {
            // Only a manager whose state is already saved is stopped here. A null manager goes on
            // to show, which returns on null.
            if (fragmentManager?.isStateSaved == true) {
                return
            }
            show(
                fragmentManager,
                "选择创造男友的方式",
                getDefaultCreateWayList(),
                callback
            )
        }

        /**
         * Each call builds a fresh list of four entries, in a fixed order. Each entry pairs a
         * label with its CreateWayType value, which is the wayCode later passed to the callback.
         */
        fun getDefaultCreateWayList(): ArrayList<CreateWay> {

            return arrayListOf<CreateWay>().apply {
                add(CreateWay("根据你喜欢的明星", CreateWayType.START.value))
                add(CreateWay("根据你喜欢的风格", CreateWayType.USER_STYLE.value))
                add(CreateWay("上传照片自定义", CreateWayType.UPLOAD_DEFINE.value))
                add(CreateWay("融合两张照片", CreateWayType.FUSION.value))
            }

        }

        fun show(
            fragmentManager: FragmentManager?,
            title: String?,
            list: ArrayList<CreateWay>?,
            callback: ((Int) -> Unit)?
        ) {
            if (fragmentManager == null || fragmentManager.isDestroyed) {
                return
            }
            // The tag is the simple class name. If an instance is already attached, this call
            // shows nothing and its callback is never called.
            val otherFragment =
                fragmentManager.findFragmentByTag(SelectCreateBFDialogFragment::class.java.simpleName)
            if (otherFragment == null) {
                val dialog = SelectCreateBFDialogFragment()
                dialog.arguments = Bundle().apply {
                    putParcelableArrayList("key_create_way_list", list)
                    putString("create_title", title)
                }
                dialog.callback = callback
                dialog.showAllowingStateLoss(
                    fragmentManager,
                    SelectCreateBFDialogFragment::class.java.simpleName
                )
            }
        }
    }


}
