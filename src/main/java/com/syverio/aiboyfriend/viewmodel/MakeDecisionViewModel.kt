/*
 * Builds the question list on a fresh load and routes each tap through dialogs to the callbacks
 * the host sets. A tapped question goes to onDecision with false; the other handler opens the
 * operate dialog, which leads to the edit or the delete dialog. A saved edit goes to onDecision
 * with true and the returned question, any other edit result goes to onCancel, and a confirmed,
 * successful delete goes to onClose. Callbacks left unset are skipped, since each is called
 * through ?.invoke.
 */
package com.syverio.aiboyfriend.viewmodel

import androidx.lifecycle.viewModelScope
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.AIBFDecisionDelDialogFragment
import com.syverio.aiboyfriend.view.dialog.AIBFDecisionEditDialogFragment
import com.syverio.aiboyfriend.view.dialog.AIBFDecisionOperateDialogFragment
import com.syverio.aiboyfriend.view.item.DecisionAddItem
import com.syverio.aiboyfriend.view.item.DecisionQuestionItem
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

/**
 * Your questions for the companion to decide, and one to add a question. Tapping a question asks
 * for his decision; holding it offers to edit or delete it.
 */
class MakeDecisionViewModel : PagingListViewModel() {
    private var onCancel: (() -> Unit)? = null
    private var onDecision: ((Boolean, AiBoyFriendApi.DecisionQuestion?) -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    private val state = ListState().apply {
        enabled = false
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(param: PagedListSource.LoadType): List<BaseItem<*>> {
                if (param != PagedListSource.LoadType.FRESH) return emptyList()
                val questions = createService(AiBoyFriendApi::class.java).decisionQuestions().data?.lists.orEmpty()
                // The explicit type arguments make the mapped list a List<BaseItem<*>> so the add
                // item can be appended; it is appended even when the reply holds no questions, so
                // the list never comes back empty.
                return questions.map<AiBoyFriendApi.DecisionQuestion, BaseItem<*>> { q ->
                    DecisionQuestionItem(q, { onDecision?.invoke(false, q) }, { operate(q) })
                } + DecisionAddItem { edit(null) }
            }
        }
    }

    override val pagingState: ListState get() = state

    fun setOnCancelCallback(callback: () -> Unit) {
        onCancel = callback
    }

    /** (the question was just written, the question): the companion is to decide it. */
    fun setOnDecisionCallback(callback: (Boolean, AiBoyFriendApi.DecisionQuestion?) -> Unit) {
        onDecision = callback
    }

    fun setOnCloseCallback(callback: () -> Unit) {
        onClose = callback
    }

    /** Loads the questions again. */
    fun reset() = refresh()

    private fun edit(question: AiBoyFriendApi.DecisionQuestion?) {
        // A null question opens the dialog for writing a new one; any refresh state other than
        // FRESH counts as cancelled.
        AIBFDecisionEditDialogFragment.showFromCurrentActivity(question) { refreshState, data ->
            if (refreshState == AIBFDecisionEditDialogFragment.RefreshState.FRESH) onDecision?.invoke(true, data) else onCancel?.invoke()
        }
    }

    private fun operate(question: AiBoyFriendApi.DecisionQuestion) {
        AIBFDecisionOperateDialogFragment.showInTopActivity { choice ->
            when (choice) {
                AIBFDecisionOperateDialogFragment.OperateChoice.EDIT -> edit(question)
                AIBFDecisionOperateDialogFragment.OperateChoice.DELETE -> confirmDelete(question)
                else -> {}
            }
        }
    }

    private fun confirmDelete(question: AiBoyFriendApi.DecisionQuestion) {
        // The delete dialog gets the fragment manager of the currently visible activity, which is
        // null when that lookup yields no activity.
        val manager = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()?.supportFragmentManager
        AIBFDecisionDelDialogFragment.show(manager) { choice ->
            if (choice != AIBFDecisionDelDialogFragment.DeleteChoice.SURE) return@show
            viewModelScope.launch {
                // Only an ec of 0 leads to onClose; any other reply does nothing, and the list is
                // not reloaded here.
                if (state.createService(AiBoyFriendApi::class.java).decisionDelQuestion(question.question_id).ec == 0) onClose?.invoke()
            }
        }
    }
}
