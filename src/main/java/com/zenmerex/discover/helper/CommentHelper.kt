/*
 * Opens a direct-comment input on the current activity through a headless CommentHelperFragment,
 * which is looked up or attached under one fixed tag and then handed the comment parameters.
 * handleDirectCommentWithAtFollow runs the same flow with directReply forced to true, then starts
 * the at-follow flow. Each call also registers an activity observer that removes the fragment on
 * destroy.
 */
package com.zenmerex.discover.helper

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zenmerex.discover.view.fragment.commenthelper.CommentHelperFragment
import com.zenmerex.router.at.IAt
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlin.jvm.internal.Ref

class CommentHelper {
    companion object {

        fun handleDirectCommentWithAtFollow(
            sourceType: Int,
            contentId: String?,
            targetId: String? = null,
            pageName: String? = null,
            isAt: Boolean = false
        ) {
            handleDirectComment(sourceType, contentId, targetId, pageName, isAt, true)
            // Runs after handleDirectComment, so at-follow starts only once the input has been
            // requested.
            loadServer(IAt::class.java).startAtFollow()
        }

        fun handleDirectComment(
            sourceType: Int = 0,
            contentId: String?,
            targetId: String? = null,
            pageName: String? = null,
            isAt: Boolean = false,
            directReply: Boolean = false
        ) {
            // With no current activity the whole call does nothing.
            val curActivity = loadServer(IActivityOwner::class.java).curActivity()?.get() ?: return
            val fragmentRef = Ref.ObjectRef<Fragment>()
            // The fixed tag lets repeated calls on one activity reuse a single fragment instead of
            // stacking new ones.
            fragmentRef.element = curActivity.supportFragmentManager.findFragmentByTag(
                "CommentHelperFragment_CommentHelper"
            )

            if(fragmentRef.element == null){
                fragmentRef.element = CommentHelperFragment()
                // The commit is asynchronous, so the fragment may not be attached yet when
                // setupComment runs below.
                curActivity.supportFragmentManager.beginTransaction()
                    .add(fragmentRef.element!!, "CommentHelperFragment_CommentHelper")
                    .commitAllowingStateLoss()
            }

            // The fragment is removed on ON_DESTROY so it does not outlive its activity.
            curActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if(event == Lifecycle.Event.ON_DESTROY){
                    curActivity.supportFragmentManager.beginTransaction()
                        .remove(fragmentRef.element!!)
                        .commitAllowingStateLoss()
                }
            })


            val element = fragmentRef.element
            // Only a CommentHelperFragment found under the tag is configured; any other fragment
            // is ignored.
            if (element is CommentHelperFragment) {
                element.setupComment(sourceType, contentId, isAt, directReply, targetId, pageName)
            }

        }
    }
}
