/*
 * Rows of the decision list: one for each saved question, showing it above its answers, plus a row
 * for adding a question. Taps and long presses go to lambdas given at construction, and neither
 * item changes any data itself.
 */
package com.syverio.aiboyfriend.view.item

import android.view.View
import android.widget.TextView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi

/** A question for the companion to decide, with its options. */
class DecisionQuestionItem(
    val question: AiBoyFriendApi.DecisionQuestion,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit
) : BaseItem<DecisionQuestionItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_decision_question)
        val optionsView: TextView = itemView.findViewById(R.id.tv_decision_options)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_decision_question

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.titleView.text = question.question
        // Null answers give an empty line. For example, ["Yes", "No"] is shown as "Yes / No".
        holder.optionsView.text = question.answers.orEmpty().joinToString(" / ")
        holder.itemView.setOnClickListener { onClick() }
        // Returning true consumes the long press, so the click listener does not also fire after
        // it.
        holder.itemView.setOnLongClickListener {
            onLongClick()
            true
        }
    }
}

/** Adds a question to decide. */
class DecisionAddItem(private val onClick: () -> Unit) : BaseItem<DecisionAddItem.ViewHolder>() {
    /**
     * Looks up no views, because the whole row acts as the button.
     */
    class ViewHolder(itemView: View) : ItemViewHolder(itemView)

    override fun getLayoutRes() = R.layout.item_ai_bf_decision_add

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.itemView.setOnClickListener { onClick() }
    }
}
