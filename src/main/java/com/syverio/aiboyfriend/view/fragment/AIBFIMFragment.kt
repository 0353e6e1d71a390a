package com.syverio.aiboyfriend.view.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.viewmodel.AIBFIMViewModel
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IModifyAIBoyFriend
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.ui.LoadMoreRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lib.core.AppUtils
import lib.core.net.service.ServiceRegistry
import lib.feature.main.data.model.ChatMessage
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class AIBFIMFragment : BaseTopGroupViewFragmentV2<AIBFIMViewModel, AIMessageAdapter>() {

    var onLoverChanged: ((IAiBoyFriend.Lover)->Unit)? = null

    /**
     * Suspends until the interaction data arrives with a non-null category list. Null data or null
     * categories are skipped, so the call keeps waiting.
     */
    private suspend fun CoroutineScope.isNotHasInteractionInfo(): Boolean {
       return suspendCancellableCoroutine { continuation ->
            loadServer(this@isNotHasInteractionInfo, IAiBoyFriend::class.java).fetchInteractionLiveData().observe(
                this@AIBFIMFragment,
                object : Observer<IAiBoyFriend.InteractionData?>  {
                    override fun onChanged(t: IAiBoyFriend.InteractionData?) {
                        t?.categories?.let {
                            val isNotHasInteraction = it.isNullOrEmpty()
                            AppUtils.logInfo("isNotHasInteractionInfo-------${isNotHasInteraction}")
                            // Resumes with true when the category list is empty. Resuming first
                            // and then removing the observers means a later emission can't resume
                            // twice.
                            continuation.resume(isNotHasInteraction)
                            // This removes every observer this fragment has on that LiveData, not
                            // only the one added here.
                            loadServer(this@isNotHasInteractionInfo, IAiBoyFriend::class.java).fetchInteractionLiveData().removeObservers(this@AIBFIMFragment)
                        }
                    }

                }
            )
       }
    }

    // Loads the lover info from the server and hands it to the modify service
    suspend fun CoroutineScope.fetchLoverAndModify(loverId: String) {
        val result = ServiceRegistry.create(AiBoyFriendApi::class.java).fetchLoverInfo(loverId)
        // The lover can be null when the response has no data, and it is passed on unchanged.
        val lover = result.data?.lover
        loadServer(this, IModifyAIBoyFriend::class.java).modifyBFInfo(lover)
    }

    /**
     * The callback gets the previous lover before the view model switches to the new one.
     */
    fun CoroutineScope.loverSelected(dstLover: IAiBoyFriend.Lover, fromLover: IAiBoyFriend.Lover) {
        onLoverChanged?.invoke(fromLover)
        viewModel.setLover(dstLover)
        (parentFragment as? AIBFSwitchImOrDecisionFragment)?.updateLover(dstLover)

        // clear windows ...
        clearWindowsStatic()
        resetViewState()

        (parentFragment?.parentFragment as? AIBFMainFragment)?.loadLoverInfo(dstLover)
        loadServer(this, IAiBoyFriend::class.java)
            .fetchCancelBFSaidMsg()
            .postValue(true)
        viewModel.getIsIMModuleObservable().set(false)
        msgAdapter?.notifyRefresh()
        // A 2D lover hides the guide. Any other lover tags the included view "cls" and shows the
        // fallback.
        if (viewModel.lover?.is_2d == true) {
            setGuideVisible(false)
        } else {
            view?.findViewById<View>(R.id.include_view)?.tag = "cls"
            setFallbackVisible(true)
        }
    }

    class RestartDelayInteractTask(private val scope: CoroutineScope) : Function0<Unit> {
        override fun invoke() {
            loadServer(scope, IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        }
    }

    object AiInfoTapHandler : Function1<View, Unit> {
        override fun invoke(view: View) {
            SchemeDispatcher.dispatch("handsome://webpage?page=ai_info")
        }

    }

    object AiInfoClickHandler: Function1<View, Unit> {
        override fun invoke(view: View) {
            SchemeDispatcher.dispatch("handsome://webpage?page=ai_info")
        }
    }

    /**
     * Only forwards the click to VdsAgent tracking.
     */
    object TrackedClickListener : View.OnClickListener {
        @Instrumented
        override fun onClick(v: View?) {
            VdsAgent.onClick(this, v)
        }
    }

    /**
     * Holds the fragment weakly so a pending callback doesn't keep it alive. Progress is dropped
     * once the fragment is collected or detached.
     */
    class ProgressCallback(private val fragmentRef: Ref.ObjectRef<WeakReference<AIBFIMFragment>>) : (Int) -> Unit {
        override fun invoke(progress: Int) {
            val fragment = fragmentRef.element.get()
            if (fragment != null && fragment.isAdded) {
                fragment.updateProgress(progress)
            }
        }
    }

    class RefreshCallback(private val fragmentRef: Ref.ObjectRef<WeakReference<AIBFIMFragment>>) : (Int) -> Unit {
        /**
         * The value is ignored; any call refreshes while the fragment is still attached.
         */
        override fun invoke(value: Int) {
            val fragment = fragmentRef.element.get()
            if (fragment != null && fragment.isAdded) {
                fragment.refreshData()
            }
        }
    }

    class TabClickHandler(private val tab: IAiBoyFriend.AiTab, private val imageView: ImageView, private val fragment: AIBFIMFragment) : Function1<View, Unit> {
        override fun invoke(view: View) {
            SchemeDispatcher.dispatch(tab.action)
            fragment.switchTab(tab.key)
        }
    }

    /**
     * Both paging directions do nothing, so load-more triggers are ignored.
     */
    class EmptyLoadMoreListener : LoadMoreRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
        }
        override fun onLoadPrevious() {
        }
    }

    class WaitLeftCompleteTask(private val block: WaitLeftCompleteBlock, private val fragmentRef: Ref.ObjectRef<AIBFIMFragment>, private val item: ChatMessage): Runnable {
        override fun run() {
            val indexRef = Ref.ObjectRef<Int?>()
            val list = fragmentRef.element.msgAdapter?.items
            indexRef.element = list?.indexOf(item)
            val viewModel = fragmentRef.element.viewModel
            AppUtils.scopeOf(viewModel).launch {
                // The item is refreshed unless it is missing from the list (index -1). A null
                // index, from a missing adapter, still takes the refresh path.
                if (indexRef.element == null || indexRef.element != -1) {
                    fragmentRef.element.msgAdapter?.refreshItem(item)
                    fragmentRef.element.recyclerView?.invalidateItemDecorations()
                    // The position update waits 100 ms after the refresh. When the item isn't in
                    // the list, it runs at once.
                    delay(100L)
                }
                fragmentRef.element.updatePosition(block.currentPosition())
            }
        }
    }

}
