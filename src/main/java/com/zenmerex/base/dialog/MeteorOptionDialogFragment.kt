/*
 * Shows a bottom-anchored dialog that lists options passed in as parcelable arguments and reports
 * the tapped option to a callback. The companion's show builds the fragment, stores the list under
 * OPTION_DATA_KEY and attaches the callback. onViewCreated then reads that list back, wraps each
 * Option in an OptionModel and hands the models to a recycler adapter. Its OptionItemBinder routes
 * row clicks through handleModelClick to handleSelection, which invokes the callback and
 * dismisses. The cancel view only dismisses.
 */
package com.zenmerex.base.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.R
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import com.zenmerex.widget.option.model.OptionModel

class MeteorOptionDialogFragment() : BaseDialogFragment() {
    /**
     * Set by show; when it is null, a selection only dismisses the dialog.
     */
    var optionCallback: ((Option) -> Unit)? = null

    private fun setupCancelButton() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun setupOptionList() {
        // With no arguments, or no list under the key, no adapter is attached and the list stays
        // empty.
        val optionList = arguments?.getParcelableArrayList<Option>(OPTION_DATA_KEY)
        if (optionList != null) {
            val adapter = ModelAdapter()
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            requireView().findViewById<RecyclerView>(R.id.rv_option_list).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_option_list).adapter = adapter
            adapter.replaceAllModels(optionList.map { OptionModel(it) }.toMutableList())
            // The binder holds this fragment, so clicks on OptionViewHolder rows come back to
            // handleSelection.
            adapter.addBinder(OptionItemBinder(OptionModel.OptionViewHolder::class.java, this))
        }
    }

    /**
     * Models that are not an OptionModel are ignored, and the dialog stays open.
     */
    private fun handleSelection(rawModel: ListItem<*>) {
        if (rawModel is OptionModel) {
            optionCallback?.invoke(rawModel.option)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bf_option_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume: full width, content height, pinned to the bottom with a 0.3
        // dim. The decor padding is cleared so the content can reach the screen edges.
        val dialogWindow = dialog?.window
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.BOTTOM
        lp?.dimAmount = 0.3f
        dialogWindow?.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupOptionList()
        setupCancelButton()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class Option(val name: String, val code: Int, val drawLeftResId: Int = 0) : Parcelable {
        /**
         * Reads the fields in the same order that writeToParcel writes them: name, code,
         * drawLeftResId. Changing one side without the other shifts every value.
         */
        constructor(parcel: Parcel) : this(parcel.readString().toString(), parcel.readInt(), parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(code)
            parcel.writeInt(drawLeftResId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option {
                return Option(parcel)
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object Launcher {
        const val OPTION_DATA_KEY = "options_data_key"
        const val FRAGMENT_TAG = "MeteorOptionDialogFragment"

        @JvmStatic
        fun handleModelClick(fragment: MeteorOptionDialogFragment, rawModel: ListItem<*>) {
            fragment.handleSelection(rawModel)
        }
        /**
         * A single-entry list whose code is OptionType.COPY_RIGHT and whose left drawable id is
         * left at 0.
         */
        fun defaultOptions(): ArrayList<Option> {
            val arrayList = arrayListOf<Option>()
            arrayList.add(Option("版权说明", OptionType.COPY_RIGHT.value))
            return arrayList
        }

        fun show(
            fragmentManager: FragmentManager?,
            optionList: ArrayList<Option>,
            optionCallback: ((Option) -> Unit)?
        ) {
            // A null or destroyed manager, or one that already holds a fragment under
            // FRAGMENT_TAG, shows nothing, so repeated calls do not stack dialogs.
            fragmentManager?.let { fm ->
                if (!fm.isDestroyed && fm.findFragmentByTag(FRAGMENT_TAG) == null) {
                    val report = MeteorOptionDialogFragment()
                    val bundle = Bundle()
                    bundle.putParcelableArrayList(OPTION_DATA_KEY, optionList)
                    report.arguments = bundle
                    report.optionCallback = optionCallback
                    report.showAllowingStateLoss(fm, FRAGMENT_TAG)
                }
            }
        }

        fun showDefault(
            fragmentManager: FragmentManager?,
            optionCallback: ((Option) -> Unit)?
        ) {
            show(fragmentManager, defaultOptions(), optionCallback)
        }
    }

    /**
     * value is the number stored in Option.code for each type.
     */
    enum class OptionType(val value: Int) {
        COPY_RIGHT(1),REPORT(2)
    }
}
