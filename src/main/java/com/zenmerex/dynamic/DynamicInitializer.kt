/*
 * Registers this module under IDynamic on cold start and routes dynamic-related calls through it.
 * Two MutableLiveData streams carry DynamicOperation events: the two-argument change methods post
 * into them, and callers observe the LiveData returned. The navigation methods look up the
 * currently visible activity through IActivityOwner, then open NewThingFragment or the details
 * activity. The companion object binds a Dynamic's topics and description into a
 * SpannableFoldTextView, turning each topic title into a clickable span.
 */
package com.zenmerex.dynamic

import android.app.Application
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.navigation.logObject
import app.navigation2.Navigator
import app.dynamic.scoreitem.PkItemController.TopicSpan
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.dynamic.view.fragment.NewThingFragment
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.DynamicOperation
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.ui.SpannableFoldTextView

class DynamicInitializer : MoudleInitiator(), IDynamic {


    /**
     * Feed observers all share this stream; postValue can merge several quick posts so that only
     * the last one reaches observers.
     */
    var dynamicChangeData = MutableLiveData<DynamicOperation>()

    /**
     * A separate stream for the details screen, so details events do not reach feed observers.
     */
    var dynamicDetailsData = MutableLiveData<DynamicOperation>()

    override fun coldStart(application: Application) {
        super.coldStart(application)
        // Makes router lookups of IDynamic resolve to this instance.
        registeServer(this, IDynamic::class.java, this)
    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
    }

    override fun dynamicChange(): MutableLiveData<DynamicOperation> {
        return dynamicChangeData
    }

    override fun dynamicDetailsChange(): MutableLiveData<DynamicOperation> {
        return dynamicDetailsData
    }

    override fun starDynamicList() {
        // If no activity is visible or its reference has been cleared, nothing opens and the call
        // does nothing.
        loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()?.let {
            Navigator.startCommonShowFragmentNoTitle(
                it,
                NewThingFragment::class.java.name,
                true,
                Bundle().apply {
                    // starUserList opens the same fragment with an empty Bundle, so this argument
                    // is the only difference between the two calls.
                    putInt("position", 1)
                }
            )
        }
    }

    override fun starUserList() {
        loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()?.let {
            Navigator.startCommonShowFragmentNoTitle(
                it,
                NewThingFragment::class.java.name,
                true,
                Bundle().apply {
                }
            )
        }
    }

    override fun startDynamicDetail(params: Map<String, String>) {
        // Reads the "src" and "id" keys; without "id" nothing starts, while a missing "src" is
        // passed on as null.
        logObject(params)
        val source = params["src"]
        val itemId = params["id"]
        itemId?.let {
            DynamicDetailsActivity.start(it, source)
        }
    }

    override fun dynamicChange(
        mOperation: Operation,
        post_id: String
    ): MutableLiveData<DynamicOperation> {
        var mDynamicOperation = DynamicOperation(mOperation, post_id)
        // postValue may be called from any thread, and observers get the value later on the main
        // thread, not by the time this returns.
        dynamicChangeData.postValue(mDynamicOperation)
        return dynamicChangeData
    }

    override fun dynamicDetailsChange(
        mOperation: Operation,
        post_id: String
    ): MutableLiveData<DynamicOperation> {
        // Posts only to the details stream; the feed stream is left unchanged.
        var mDynamicOperation = DynamicOperation(mOperation, post_id)
        dynamicDetailsData.postValue(mDynamicOperation)
        return dynamicDetailsData
    }

    companion object DynamicTextBinder {

        @JvmStatic
        fun consume(clazz: Class<*>) {
        }

        /**
         * Held in the companion, so it lasts for the process and stays null until consumeActivity
         * runs.
         */
        private var homePage: Class<out FragmentActivity>? = null

        /** The app's main screen, as the Application hands it over at start. */
        fun homePageClass() = homePage

        fun consumeActivity(clazz: Class<out FragmentActivity>) {
            homePage = clazz
            consume(clazz)
        }

        /**
         * Rewrites each topic title in place: every "#" is removed, trailing spaces are trimmed,
         * then one "#" and one space are added, so "#music  " becomes "#music " and "a#b" becomes
         * "#ab ". Running bind again on the same Dynamic gives the same titles.
         */
        fun bind(
            data: Dynamic,
            foldTextView: SpannableFoldTextView,
            isDetail: Boolean,
            action: View.OnClickListener
        ) {
            foldTextView.setClickable(true)
            data.topics.forEach { topic ->
                topic.title = "#${topic.title.replace("#", "").trimEnd()} "

            }
            // Topics are prepended to the text, so each one gets a clickable span over its own range
            foldTextView.setTextProcess { sb ->
                var curTopicIndex = 0
                // A running offset walks the joined titles, so "#a " and "#bc " get spans [0,3)
                // and [3,7); both ends are capped at sb.length - 1.
                for (topic in data.topics) {
                    sb.setSpan(
                        TopicSpan(
                            topic
                        ) { foldTextView.setExpandSpanClick(true) },
                        curTopicIndex.coerceAtMost(sb.length - 1),
                        (curTopicIndex + topic.title.length).coerceAtMost(sb.length - 1),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    curTopicIndex += topic.title.length
                }
            }
            foldTextView.resetFoldState()
            // Details remove the line cap so that all text shows, while list items keep the view's
            // own limit.
            if (isDetail) {
                foldTextView.setMShowMaxLine(Int.MAX_VALUE)
            }
            // Reset on every bind; only the topic span's callback sets it to true.
            foldTextView.setExpandSpanClick(false)
            foldTextView.requestFocus()
            foldTextView.setOnClickListener(action)
            // Without a movement method, clicks on the TopicSpans inside the text are not
            // dispatched.
            foldTextView.movementMethod = LinkMovementMethod.getInstance()

            val topicsText = data.topics.joinToString(separator = "") {
                it.title
            }
            // These are the rewritten titles, so their lengths match the offsets used in the span
            // loop.
            foldTextView.text = topicsText + data.description
        }


    }
}
