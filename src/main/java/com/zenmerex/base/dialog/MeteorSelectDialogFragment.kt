/*
 * Shows a bottom-anchored dialog with a single wheel of strings and reports the chosen string and
 * its index to a callback. The companion helpers build fixed item lists and call showDialog.
 * showDialog packs the list, title, button text, default index and button background into the
 * arguments bundle and shows the fragment under one tag. onViewCreated reads those arguments to
 * fill the views and set up the wheel, and selectedValue and selectedIndex follow the wheel. The
 * ensure button passes them to listener, while any other teardown outside a configuration change
 * passes an empty string and -1.
 */
package com.zenmerex.base.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import app.util.ResourceUtils as DimensionUtils
import com.contrarywind.view.WheelView
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.R
import app.log.DebugLog as AppUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MeteorSelectDialogFragment : BaseDialogFragment() {

    /**
     * Receives the picked string and its index, or ("", -1) when the dialog goes away without the
     * ensure button.
     */
    var listener: ((String, Int) -> Unit)? = null

    // Set when the ensure button is pressed, so dismissal does not report an empty selection.
    var ensureClicked = false

    /**
     * Stays "" and -1 until the wheel reports a selection or the delayed initial read in
     * setupWheelView runs.
     */
    var selectedValue: String = ""
    var selectedIndex: Int = -1

    companion object {
        /**
         * Yields 29 entries, "12" through "40", so index i maps to age 12 + i.
         */
        fun buildAgeItems(): ArrayList<String> {
            return ArrayList<String>().apply {
                for (age in 12..40) {
                    add(age.toString())
                }
            }
        }
        /**
         * Twelve fixed strings in a fixed order, and callers receive the position in this order as
         * the index.
         */
        fun buildZodiacItems(): ArrayList<String> {
            return arrayListOf(
                "白羊座",
                "金牛座",
                "双子座",
                "巨蟹座",
                "狮子座",
                "处女座",
                "天秤座",
                "天蝎座",
                "射手座",
                "摩羯座",
                "水瓶座",
                "双鱼座"
            )
        }
        /**
         * Thirteen fixed entries, each ending in a dialing code after a space, and the index
         * passed back is the position in this list.
         */
        fun buildCountryCodeItems(): ArrayList<String> {
            return arrayListOf(
                "中国 +86",
                "中国香港 +852",
                "中国台湾 +886",
                "美国 +1",
                "日本 +81",
                "新加坡 +65",
                "马来西亚 +60",
                "泰国 +66",
                "韩国 +82",
                "英国 +44",
                "法国 +33",
                "德国 +49",
                "澳大利亚 +61",
            )
        }
        fun buildHeightItems(): ArrayList<String> {
            return ArrayList<String>().apply {
                for (height in 155..195) {
                    add(height.toString())
                }
            }
        }
        fun buildWeightItems(): ArrayList<String> {
            return ArrayList<String>().apply {
                for (weight in 40..90) {
                    add(weight.toString())
                }
            }
        }
        /**
         * Opens the picker with the given arguments, ignoring the request when there is no usable
         * manager or a picker is already shown.
         */
        fun showDialog(
            fragmentManager: FragmentManager?,
            title: String?,
            ensureTxt: String?,
            list: ArrayList<String>?,
            defaultIndex: Int?,
            buttonBg: Int = R.drawable.bg_select_btn,
            listener: ((String, Int) -> Unit)? = null
        ) {
            if (fragmentManager == null || fragmentManager.isDestroyed) return
            // The shared tag keeps a second picker from stacking on top of one already added.
            if (fragmentManager.findFragmentByTag("MeteorSelectDialogFragment") != null) return
            val dialog = MeteorSelectDialogFragment()
            dialog.arguments = Bundle().apply {
                putStringArrayList("select_list", list)
                putString("select_title", title)
                putString("select_ensure_txt", ensureTxt)
                // A null default becomes 0, the first item.
                putInt("select_default_index", defaultIndex ?: 0)
                putInt("button_bg_id_key", buttonBg)
            }
            dialog.listener = listener
            dialog.showAllowingStateLoss(fragmentManager, "MeteorSelectDialogFragment")
        }

        /**
         * Default index 6 selects "12" + 6 = "18".
         */
        fun showAgePicker(fragmentManager: FragmentManager?, listener: ((String, Int) -> Unit)?) {
            showDialog(
                fragmentManager = fragmentManager,
                title = "选择他的年龄",
                ensureTxt = "确定",
                list = buildAgeItems(),
                defaultIndex = 6,
                listener = listener
            )
        }

        fun showZodiacPicker(fragmentManager: FragmentManager?, listener: ((String, Int) -> Unit)?) {
            showDialog(
                fragmentManager = fragmentManager,
                title = "选择他的星座",
                ensureTxt = "确定",
                list = buildZodiacItems(),
                defaultIndex = 0,
                listener = listener
            )
        }

        fun showCountryCodePicker(
            fragmentManager: FragmentManager?,
            defaultIndex: Int,
            listener: ((String, Int) -> Unit)?
        ) {
            // Passes an empty title and the gold button background, and the caller supplies the
            // starting index.
            showDialog(
                fragmentManager = fragmentManager,
                title = "",
                ensureTxt = "确定",
                list = buildCountryCodeItems(),
                defaultIndex = defaultIndex,
                buttonBg = R.drawable.bg_select_btn_gold,
                listener = listener
            )
        }
        /**
         * The list runs 155..195 (41 items), so default index 25 selects "180".
         */
        fun showHeightPicker(fragmentManager: FragmentManager?, listener: ((String, Int) -> Unit)?) {
            showDialog(
                fragmentManager = fragmentManager,
                title = "选择他的身高（cm）",
                ensureTxt = "确定",
                list = buildHeightItems(),
                defaultIndex = 25,
                listener = listener
            )
        }

        /**
         * The list runs 40..90 (51 items), so default index 30 selects "70".
         */
        fun showWeightPicker(fragmentManager: FragmentManager?, listener: ((String, Int) -> Unit)?) {
            showDialog(
                fragmentManager = fragmentManager,
                title = "选择他的体重（kg）",
                ensureTxt = "确定",
                list = buildWeightItems(),
                defaultIndex = 30,
                listener = listener
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_select_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Skipped during rotation and similar recreation, so the callback does not report a cancel
        // while the dialog is only being rebuilt.
        if (!ensureClicked && activity?.isChangingConfigurations != true) {
            listener?.invoke("", -1)
        }
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        // Clearing the decor padding lets the width set below take effect edge to edge inside the
        // window.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.run {
            val attr = attributes
            // The width is the full screen width minus the dp_30 dimension, with a fixed dp_247
            // height, pinned to the bottom with a light dim.
            attr.width = DimensionUtils.getScreenWidth() - DimensionUtils.getDimensionPixelSize(R.dimen.dp_30)
            attr.height = DimensionUtils.getDimensionPixelSize(R.dimen.dp_247)
            attr.gravity = Gravity.BOTTOM
            attr.dimAmount = 0.3f
            attributes = attr
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The calls run after the view exists because each one uses requireView().
        bindTitleAndButton()
        setupWheelView()
        bindEnsureClick()
        applyButtonBackground()
    }

    fun bindTitleAndButton() {
        val title = arguments?.getString("select_title")
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        val ensureText = arguments?.getString("select_ensure_txt")
        // When no button text was passed, the meteor_determine string resource is used.
        requireView().findViewById<TextView>(R.id.tv_ensure).text = ensureText ?: DimensionUtils.getString(R.string.meteor_determine)
    }

    fun setupWheelView() {
        requireView().findViewById<WheelView>(R.id.wv_content).setTextSize(20f)
        requireView().findViewById<WheelView>(R.id.wv_content).setDividerType(WheelView.DividerType.FILL)
        requireView().findViewById<WheelView>(R.id.wv_content).setTextXOffset(0)
        requireView().findViewById<WheelView>(R.id.wv_content).setItemsVisibleCount(3)
        requireView().findViewById<WheelView>(R.id.wv_content)
            .setDividerColor(DimensionUtils.getColor(R.color.color_FFFFFF))
        requireView().findViewById<WheelView>(R.id.wv_content)
            .setTextColorCenter(DimensionUtils.getColor(R.color.color_2C2C5F))
        arguments?.getStringArrayList("select_list")?.let { list ->
            val defaultIndex = arguments?.getInt("select_default_index", 0) ?: 0
            // The stored index is applied only when it falls inside the list. With 29 ages, 6 is
            // applied, while 29 or more leaves the wheel at its own starting item.
            if (list.size > defaultIndex) {
                requireView().findViewById<WheelView>(R.id.wv_content).currentItem = defaultIndex
            }
            val adapter = ArrayWheelAdapter(list)
            requireView().findViewById<WheelView>(R.id.wv_content).adapter = adapter
        }
        requireView().findViewById<WheelView>(R.id.wv_content)
            .setOnItemSelectedListener { index: Int ->
                AppUtils.i("WheelView---select---$index")
                val wheelView = view?.findViewById<WheelView>(R.id.wv_content)
                val content = wheelView?.adapter?.getItem(index).toString()
                // Only non-empty item text replaces the current selection.
                if (content.isNotEmpty()) {
                    selectedValue = content
                    selectedIndex = index
                }
            }
        // Take the wheel's initial item as the selection shortly after setup.
        getScope().launch {
            delay(200)
            // Reading after the delay takes the item the wheel starts on, which covers the case
            // where the item-selected listener has not fired. The bounds check skips the read when
            // currentItem lies past the adapter's items.
            if (requireView().findViewById<WheelView>(R.id.wv_content).adapter.itemsCount > requireView().findViewById<WheelView>(R.id.wv_content).currentItem) {
                selectedValue = requireView().findViewById<WheelView>(R.id.wv_content).adapter
                    .getItem(requireView().findViewById<WheelView>(R.id.wv_content).currentItem).toString()
                selectedIndex = requireView().findViewById<WheelView>(R.id.wv_content).currentItem
            }
        }
    }

    fun bindEnsureClick() {
        requireView().findViewById<TextView>(R.id.tv_ensure).setOnClickListener {
            // The listener is invoked before the flag is set and the dialog is dismissed, and the
            // flag then keeps onDestroyView from sending a second ("", -1) call.
            listener?.invoke(selectedValue, selectedIndex)
            ensureClicked = true
            dismissAllowingStateLoss()
        }
    }

    fun applyButtonBackground() {
        // The fallback applies only when arguments is null, and showDialog always stores this key.
        val buttonBgId = arguments?.getInt("button_bg_id_key") ?: R.drawable.bg_select_btn
        val ensureView = requireView().findViewById<TextView>(R.id.tv_ensure)
        ensureView.background = DimensionUtils.getDrawable(buttonBgId)
    }
}
