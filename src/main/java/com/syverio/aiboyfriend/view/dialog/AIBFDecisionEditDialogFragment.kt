/*
 * Shows a bottom-sheet dialog for editing a decision question, with a title row, up to five option
 * rows and an add row in a RecyclerView, and saves the edits through AiBoyFriendApi. The show
 * helpers pass the question in through fragment arguments, and onAttach reads it back.
 * onViewCreated then builds the list and wires the click binders that add, delete and relabel
 * options. handleHelpDecision collects the option texts as JSON and calls updateQuestion when a
 * question was given, or decisionAddQuestion otherwise. When the response has ec == 0 it stores
 * the returned question, sets refreshState to FRESH and dismisses, and onDestroyView passes
 * refreshState and question to submitCallback, so any other close reports NO_FRESH.
 */
package com.syverio.aiboyfriend.view.dialog

import android.graphics.Rect
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import com.syverio.aiboyfriend.view.item.AddOptionItem
import com.syverio.aiboyfriend.view.item.OptionItem
import com.syverio.aiboyfriend.view.item.TitleItem
import app.util.AppUtils
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder
import app.network.Http as ServiceRegistry
import app.keyboard.KeyboardVisibilityHelper as HelpVisibilityHelper

class AIBFDecisionEditDialogFragment : BaseDialogFragment() {
	var question: AiBoyFriendApi.DecisionQuestion? = null
	var adapter: ModelAdapter? = null
	/**
	 * Called once, from onDestroyView, with whatever refreshState and question hold at that
	 * moment.
	 */
	var submitCallback: ((RefreshState, AiBoyFriendApi.DecisionQuestion?) -> Unit)? = null
	/**
	 * An option's label is chosen by its position, so index 0 labels the first option; the five
	 * non-empty labels match the five-option limit.
	 */
	private val optionLabels = mutableListOf("选项一", "选项二", "选项三", "选项四", "选项五", "")
	private val helpVisibilityHelper = HelpVisibilityHelper()

	enum class RefreshState(code: Int) {
		FRESH(10001), NO_FRESH(10002);
	}

	/**
	 * Stays NO_FRESH unless a save succeeds in handleHelpDecision.
	 */
	var refreshState = RefreshState.NO_FRESH;

	override fun getTheme(): Int {
		return R.style.SDL_DialogNoDimStyle
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// onAttach runs before onViewCreated, so question is already set when bindOptions reads
		// its title and answers.
		question = arguments?.getParcelable(ARG_QUESTION)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_make_decision_edit_question_layout, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupRecyclerView()
		populateOptions()
		setupAdapterListeners()
		setupHelpVisibility()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Posted on every teardown of the view, whether the dialog closed by saving, by the close
		// button or in any other way.
		loadServer<IAiBoyFriend>().restartDelayInteractTask().postValue(true)
		submitCallback?.invoke(refreshState, question)
	}

	override fun onResume() {
		super.onResume()
		val window = dialog?.window
		window?.decorView?.setPadding(0, 0, 0, 0)
		window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
		window?.setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.app, R.color.transparent))
		// The window fills the screen width and 80% of its height, so a 2000px screen gives
		// 1600px, anchored to the bottom; ADJUST_RESIZE lets the window shrink when the keyboard
		// opens.
		window?.attributes?.let { params ->
			params.width = DimensionUtils.getScreenWidth()
			params.height = (DimensionUtils.getScreenHeight() * 0.8f).toInt()
			params.gravity = Gravity.BOTTOM
			params.dimAmount = 0.3f
			window.attributes = params
		}
	}

	private fun setupRecyclerView() {
		val layoutManager = LinearLayoutManager(AppContextHolder.app)
		layoutManager.orientation = RecyclerView.VERTICAL
		requireView().findViewById<RecyclerView>(R.id.rv_question_option).layoutManager = layoutManager

		adapter = ModelAdapter()
		requireView().findViewById<RecyclerView>(R.id.rv_question_option).adapter = adapter
	}

	private fun setupHelpVisibility() {
		helpVisibilityHelper.onShowCallback = {
			view?.findViewById<TextView?>(R.id.tv_help_decision)?.visibility = View.GONE
		}
		helpVisibilityHelper.onHideCallback = {
			view?.findViewById<TextView?>(R.id.tv_help_decision)?.visibility = View.VISIBLE
		}
	}

	/**
	 * Each binder ties clicks on one sub-view of one holder type to a handler; a click on an
	 * option's delete view removes that option.
	 */
	private fun setupAdapterListeners() {
		requireView().findViewById<TextView>(R.id.tv_help_decision).setOnClickListener {
			handleHelpDecision()
		}
		adapter?.addBinder(object : ItemClickBinder<OptionItem.ViewHolder>(OptionItem.ViewHolder::class.java) {
			override fun onBind(viewHolder: OptionItem.ViewHolder): View {
				return viewHolder.deleteView()
			}

			override fun onClick(view: View, viewHolder: OptionItem.ViewHolder, i: Int, rawModel: ListItem<*>) {
				handleOptionItemClick(rawModel)
			}
		})
		adapter?.addBinder(object : ItemClickBinder<AddOptionItem.ViewHolder>(
			AddOptionItem.ViewHolder::class.java
		) {
			override fun onBind(viewHolder: AddOptionItem.ViewHolder): View {
				return viewHolder.addView()
			}

			override fun onClick(
				view: View,
				viewHolder: AddOptionItem.ViewHolder,
				i: Int,
				rawModel: ListItem<*>
			) {
				handleAddButtonClick(rawModel)
			}
		})
		adapter?.addBinder(object : ItemClickBinder<TitleItem.ViewHolder>(TitleItem.ViewHolder::class.java) {
			override fun onBind(viewHolder: TitleItem.ViewHolder): View {
				return viewHolder.closeView()
			}

			override fun onClick(view: View, viewHolder: TitleItem.ViewHolder, i: Int, rawModel: ListItem<*>) {
				dismissAllowingStateLoss()
			}
		})
		// Clicks on the content views of the title, option and add rows all go to
		// attachTouchHelper.
		adapter?.addBinder(object : ItemClickBinder<TitleItem.ViewHolder>(TitleItem.ViewHolder::class.java) {
			override fun onBind(viewHolder: TitleItem.ViewHolder): View {
				return viewHolder.contentView()
			}

			override fun onClick(view: View, viewHolder: TitleItem.ViewHolder, i: Int, rawModel: ListItem<*>) {
				attachTouchHelper()
			}
		})
		adapter?.addBinder(object : ItemClickBinder<OptionItem.ViewHolder>(OptionItem.ViewHolder::class.java) {
			override fun onBind(viewHolder: OptionItem.ViewHolder): View {
				return viewHolder.contentView()
			}

			override fun onClick(view: View, viewHolder: OptionItem.ViewHolder, i: Int, rawModel: ListItem<*>) {
				attachTouchHelper()
			}
		})
		adapter?.addBinder(object : ItemClickBinder<AddOptionItem.ViewHolder>(
			AddOptionItem.ViewHolder::class.java
		) {
			override fun onBind(viewHolder: AddOptionItem.ViewHolder): View {
				return viewHolder.contentView()
			}

			override fun onClick(view: View, viewHolder: AddOptionItem.ViewHolder, i: Int, rawModel: ListItem<*>) {
				attachTouchHelper()
			}
		})
	}

	/**
	 * Enables the keyboard helper only once the list view exists; the callbacks set in
	 * setupHelpVisibility then hide the help button while the keyboard is shown and restore it
	 * when the keyboard is hidden.
	 */
	private fun attachTouchHelper() {
		view?.findViewById<RecyclerView?>(R.id.rv_question_option)?.let {
			helpVisibilityHelper.enabled = true
		}
	}

	private fun handleAddButtonClick(rawModel: ListItem<*>?) {
		if (rawModel is AddOptionItem) {
			// With 3 options, the new option takes optionLabels[3] and is inserted just before the
			// add row, so the add row stays last.
			val optionCount = adapter?.getItems()?.count { it is OptionItem } ?: 0
			if (optionCount < 5) {
				val addOptionItemNew = adapter?.getItems()?.firstOrNull { it is AddOptionItem }
				if (addOptionItemNew != null) {
					adapter?.getItems()?.toMutableList()?.let { items -> items.add(items.indexOf(addOptionItemNew), OptionItem(optionLabels[optionCount], "", true)); adapter?.setItems(items) }
				}
			}
			// This check runs after the insert, so going from 4 to 5 options removes the add row
			// in the same click and a sixth option cannot be added.
			if ((adapter?.getItems()?.count { it is OptionItem } ?: 0) >= 5) {
				val addOptionItem = adapter?.getItems()?.firstOrNull { it is AddOptionItem }
				if (addOptionItem != null) {
					adapter?.removeItem(addOptionItem)
				}
			}
			// Makes the 24dp bottom offsets be recomputed after the rows have changed.
			view?.findViewById<RecyclerView?>(R.id.rv_question_option)?.invalidateItemDecorations()
		}
	}

	private fun handleOptionItemClick(rawModel: ListItem<*>) {
		if (rawModel is OptionItem) {
			// If the add row was removed at the five-option limit, it is appended to the end
			// again, since fewer than five options now remain.
			adapter?.removeItem(rawModel)
			val addOptionItem = adapter?.getItems()?.firstOrNull { it is AddOptionItem }
			if (null == addOptionItem) {
				adapter?.addItem(AddOptionItem())
			}
			val optionItems = mutableListOf<OptionItem>()
			adapter?.getItems()?.forEach {
				if (it is OptionItem) {
					optionItems.add(it)
				}
			}
			// Relabels the remaining options by their new positions, so deleting the second of
			// three options moves the third one to optionLabels[1].
			optionItems.forEachIndexed { index, optionItem ->
				if (optionLabels.size > index) {
					optionItem.setLabel(optionLabels[index])
				}
			}
			// A full refresh is used because the labels of several rows changed in place.
			adapter?.notifyDataSetChanged()
		}
	}

	private fun populateOptions() {
		requireView().findViewById<RecyclerView?>(R.id.rv_question_option)?.let {
			it.addItemDecoration(object : RecyclerView.ItemDecoration() {
				override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
					// Every row, including the title and add rows, gets the same bottom spacing.
					outRect.bottom = DimensionUtils.getDimensionPixelSize(R.dimen.dp_24)
				}
			})
		}
		bindOptions(question?.answers)
	}

	private fun bindOptions(answers: List<String>?) {
		val items = mutableListOf<ListItem<*>>()
		// Each row is given a lambda that hides the help button; the item itself decides when to
		// run it.
		items.add(TitleItem(question?.question) {
			view?.findViewById<TextView?>(R.id.tv_help_decision)?.visibility = View.GONE
		})
		items.addAll(
			answers?.mapIndexed {index, answer ->
				OptionItem(optionLabels[index],answer){
					view?.findViewById<TextView?>(R.id.tv_help_decision)?.visibility = View.GONE
				}
			} ?: listOf()
		)
		// When there are no answers, for example for a new question or an empty list, two blank
		// options are added with the first two labels.
		if (items.firstOrNull { it is OptionItem } == null) {
			for (index in 0..1) { //默认两个
				items.add(OptionItem(optionLabels[index],null) {
					view?.findViewById<TextView?>(R.id.tv_help_decision)?.visibility = View.GONE
				})
			}
		}
		// The add row appears only while there are fewer than five options.
		if (items.count { it is OptionItem } < 5) {
			items.add(AddOptionItem())
		}
		adapter?.setItems(items)
	}

	private fun handleHelpDecision() {
		// The network calls run inside a coroutine launched from getScope().
		getScope().launch {
			val options = mutableListOf<String>()
			adapter?.getItems()?.forEach { item ->
				if (item is OptionItem) {
					options.add(item.getText())
				}
			}
			// Only the number of OptionItems is checked, not their text, so blank options also
			// count toward the minimum of two.
			if (options.size < 2) {
				ToastUtils.show("至少要告诉我两个选项，我才能帮你做决定喔")
				return@launch
			}
			val title = (adapter?.getItems()?.firstOrNull { it is TitleItem } as? TitleItem)?.getText() ?: ""
			// If no Gson instance is available, the coroutine returns silently without sending a
			// request.
			val optionStr = ServiceRegistry.getGson()?.toJson(options) ?: return@launch
			AppUtils.log("handleHelpDecision-----options---${optionStr}--")
			val tmpQuestion = question
			val responseModel = if (null != tmpQuestion) {
				ServiceRegistry.create(AiBoyFriendApi::class.java).updateQuestion(tmpQuestion.question_id, title, optionStr)
			} else {
				ServiceRegistry.create(AiBoyFriendApi::class.java).decisionAddQuestion(title, optionStr)
			}
			// A nonzero ec leaves the dialog open and refreshState unchanged, and no message is
			// shown.
			if (responseModel.ec == 0) {
				val addQuestion = responseModel.data
				// The returned question replaces the current one and may be null if data is
				// missing; this is the value submitCallback receives.
				question = addQuestion?.question
				refreshState = RefreshState.FRESH
				dismissAllowingStateLoss()
			}
		}
	}

	companion object {
		private const val ARG_QUESTION = "ai_bf_edit_question_key"

		fun showFromCurrentActivity(
			question: AiBoyFriendApi.DecisionQuestion? = null,
			callback: ((state: RefreshState, data: AiBoyFriendApi.DecisionQuestion?) -> Unit)?
		) {
			// With no visible activity the manager is null, and show returns without displaying
			// anything.
			val activity = loadServer<IActivityOwner>().curVisibleActivity()?.get()
			show(
				activity?.supportFragmentManager,
				question,
				callback
			)
		}

		fun show(
			manager: FragmentManager?,
			question: AiBoyFriendApi.DecisionQuestion?,
			callback: ((state: RefreshState, data: AiBoyFriendApi.DecisionQuestion?) -> Unit)?
		) {
			if (null == manager || manager.isDestroyed) {
				return
			}
			// The tag check keeps a second editor from being added while one is already present.
			if (null != manager.findFragmentByTag("AIBFDecisionEditDialogFragment")) {
				return
			}
			val dialog = AIBFDecisionEditDialogFragment()
			val bundle = Bundle()
			// The question travels in the arguments bundle, while the callback is only set as a
			// field on this instance.
			bundle.putParcelable(ARG_QUESTION, question)
			dialog.arguments = bundle
			dialog.submitCallback = callback
			dialog.showAllowingStateLoss(manager, "AIBFDecisionEditDialogFragment")
		}
	}
}
