/*
 * Shows a bottom-anchored panel that lists voices horizontally from the activity-scoped
 * FocusViewModel; tapping a voice asks the view model to play it and closes the panel.
 * onViewCreated fetches the view model before adding the child list fragment, because that
 * fragment's VoiceListLoader reads the dialog's viewModel when it loads. VoiceItemBinder attaches
 * a click listener to each row and reaches back to the dialog through its loader. Callers open the
 * panel through the companion show, which skips a second copy with the same tag.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.viewmodel.FocusViewModel
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.CommonListFragment
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.view.item.VoiceItemViewModel
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem

class FocusAudioPanelFragment : BaseDialogFragment() {

    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance the activity uses;
     * stays null until onViewCreated, or if no activity is attached then.
     */
    var viewModel: FocusViewModel? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_focus_audio_panel, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume because the dialog window exists by then; clearing the decor padding
        // lets MATCH_PARENT reach both screen edges.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = DimensionUtils.getPixelSize(R.dimen.dp_196)
            gravity = Gravity.BOTTOM
            dimAmount = 0.3f
        }?.also { dialog?.window?.attributes = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the list fragment is added below, since its loader reads this field
        // when fetching.
        viewModel = activity?.run { ViewModelProvider(this).get(FocusViewModel::class.java) }
        childFragmentManager.beginTransaction()
            .add(R.id.audio_container, createListFragment())
            .commitAllowingStateLoss()
    }

    /**
     * The given bundle becomes the list fragment's arguments; the default is an empty bundle.
     */
    fun createListFragment(params: Bundle = Bundle()): CommonListFragment {
        return ConfigurableListFragment().apply {
            arguments = params

            recyclerConfig = {
                it.layoutManager = LinearLayoutManager(
                    this@FocusAudioPanelFragment.activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            }
            loader = VoiceListLoader(this@FocusAudioPanelFragment)
        }
    }

    class VoiceListLoader(private val fragment: FocusAudioPanelFragment) : ListLoader {
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            // Yields an empty list when the view model, its index result or its voices are null,
            // so the panel shows no items instead of failing.
            return fragment.viewModel?.indexResult?.value?.voices?.map { voice ->
                VoiceItemViewModel(voice).apply {
                    // Each item keeps a binder that holds this loader, which is how a row click
                    // gets back to the dialog.
                    preCallback = VoiceItemBinder(this, this@VoiceListLoader)
                }
            }?.toMutableList() ?: arrayListOf()
        }

        class VoiceItemBinder(
            private val item: VoiceItemViewModel,
            private val loader: VoiceListLoader
        ) : ItemBinder<VoiceItemViewModel.VoiceItemHolder> {
            override fun bind(holder: VoiceItemViewModel.VoiceItemHolder) {
                holder.itemView.setOnClickListener {
                    // Plays the tapped voice, then closes the panel; the state-loss variant avoids
                    // a throw if the click lands after state was saved.
                    loader.fragment.viewModel?.playVoice(item.getVoice())
                    loader.fragment.dismissAllowingStateLoss()
                }
            }
        }
    }

    companion object {
        // Shows the panel unless the manager is gone or the panel is already shown
        fun show(manager: FragmentManager?) {
            if (manager != null && !manager.isDestroyed
                && manager.findFragmentByTag("FocusAudioPanelFragment") == null
            ) {
                FocusAudioPanelFragment().showAllowingStateLoss(manager, "FocusAudioPanelFragment")
            }
        }
    }
}
