/*
 * show() puts the content id in the arguments and the callback in a field, then shows the dialog
 * in the caller's child fragment manager. onViewCreated fills a list of tag rows from the view
 * model, flips a row's selection on each tap, and on commit sends the selected tag ids joined by
 * commas. A block reply with ec 0 reports COMMIT and closes; any other dismissal reports CANCEL.
 * The callback is cleared after its first event, so it hears at most one.
 */
package com.zenmerex.handsome.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.TagItemController
import app.content.label.ContentLabelViewModel
import app.image2.NotInterestHelper
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.router.content.ILoseInterest

/**
 * Asks why a content is not wanted: the reasons of /v1/content/tags, any of them chosen, then
 * /v1/content/block hides the content (and what the chosen reasons name). The callback learns
 * whether the user committed or left.
 */
class ContentLoseInterestDialog : BaseDialogFragment() {
    /**
     * COMMIT follows a successful block request; CANCEL follows any other dismissal.
     */
    enum class LoseInterestAction { COMMIT, CANCEL }

    class LoseInterestEvent(val action: LoseInterestAction)

    /**
     * Set only by show(); cleared after the first event it receives.
     */
    private var callback: ((LoseInterestEvent) -> Unit)? = null
    private val adapter = ItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_content_lose_interest, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the dialog has no arguments; show() always sets them.
        val contentId = requireArguments().getString(KEY_CONTENT_ID).orEmpty()
        // Scoped to this dialog, so the view model goes with it.
        val viewModel = ViewModelProvider(this).get(ContentLabelViewModel::class.java)
        view.findViewById<RecyclerView>(R.id.lose_interest_tags).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ContentLoseInterestDialog.adapter
        }
        adapter.addBinder(object : CementBinder<TagItemController.TagViewHolder>(TagItemController.TagViewHolder::class.java) {
            override fun onBind(holder: TagItemController.TagViewHolder): View = holder.itemView

            override fun onClick(view: View, holder: TagItemController.TagViewHolder, position: Int, rawModel: BaseItem<*>) {
                val item = rawModel as TagItemController
                // Flips the tag's own selected flag, then asks the adapter to redraw that row so
                // the new state shows.
                item.label.isSelected = !item.label.isSelected
                adapter.notifyModelChanged(item)
            }
        })
        // Replaces all rows with one per tag; null data gives an empty list.
        viewModel.labelInfoListener = { model -> adapter.setItems(model.data?.tags.orEmpty().map { TagItemController(it) }) }
        // Only ec 0 counts as success; on any other code the dialog stays open and nothing is
        // reported.
        viewModel.blockResultListener = { model ->
            if (model.ec == 0) {
                callback?.invoke(LoseInterestEvent(LoseInterestAction.COMMIT))
                // Cleared before dismissing, so the onDismiss that follows reports no CANCEL.
                callback = null
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.lose_interest_commit).setOnClickListener {
            // Tags with ids 3 and 7 selected give "3,7"; with none selected the joined string is
            // empty and is still sent.
            val tagIds = adapter.models.filterIsInstance<TagItemController>().filter { it.label.isSelected }
                .joinToString(",") { it.label.tag_id }
            viewModel.blockLabel(contentId, tagIds)
        }
        // Requested after the listeners are set, so the reply reaches labelInfoListener.
        viewModel.fetchContentLabs(contentId)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal; after a successful commit the callback is already null and
        // nothing is reported.
        callback?.invoke(LoseInterestEvent(LoseInterestAction.CANCEL))
        callback = null
    }

    /** The ILoseInterest service: marks a content as not wanted, without asking why. */
    object LoseInterest : ILoseInterest {
        override fun loseInterest(contentId: String) {
            // Reported with the type "content" and no reasons.
            NotInterestHelper.reportNotInterest(contentId, "content", null)
        }
    }

    companion object {
        private const val KEY_CONTENT_ID = "content_id"

        fun show(fragment: Fragment, contentId: String, callback: (LoseInterestEvent) -> Unit) {
            // Shown in the fragment's child fragment manager, so the dialog belongs to that
            // fragment.
            ContentLoseInterestDialog().apply {
                arguments = Bundle().apply { putString(KEY_CONTENT_ID, contentId) }
                this.callback = callback
            }.showSafely(fragment.childFragmentManager, "ContentLoseInterestDialog")
        }
    }
}
