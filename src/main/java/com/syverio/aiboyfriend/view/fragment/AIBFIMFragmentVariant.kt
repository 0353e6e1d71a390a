/*
 * Switches the chat screen to another companion and gives AIBFIMFragment callbacks that reach back
 * into it. loverSelected runs as an extension on a CoroutineScope, so the `this` passed to
 * loadServer is that scope. ProgressCallback and RefreshCallback reach the fragment through a
 * WeakReference held in a Ref.ObjectRef, and WaitLeftCompleteTask holds it directly.
 */
package com.syverio.aiboyfriend.view.fragment

/*
 * Members of AIBFIMFragment from another version of the chat screen (the partial variant that
 * stood in AIBFIMFragment.kt beside the full one of AIBFIMFragment.2.kt). Nothing calls them, and
 * they rest on members this version has not (a message adapter, guide and fallback views, upload
 * progress, tab switching). Kept out of the build (build/compile-skip.txt).
 */

import android.view.View
import android.widget.ImageView
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import app.util.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.feature.main.data.model.ChatMessage
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class AIBFIMFragmentVariant {
    fun CoroutineScope.loverSelected(dstLover: IAiBoyFriend.Lover, fromLover: IAiBoyFriend.Lover) {
        // The listener gets the previous lover before viewModel.lover is replaced, so it still
        // sees the old state.
        onLoverChanged?.invoke(fromLover)
        viewModel.lover = dstLover
        (parentFragment as? AIBFSwitchImOrDecisionFragment)?.updateLover(dstLover)

        // clear windows ...
        clearWindowsStatic()
        // Windows and view state are cleared before the new lover's info loads, so nothing from
        // the old companion stays on screen.
        resetViewState()

        (parentFragment?.parentFragment as? AIBFMainFragment)?.loadLoverInfo(dstLover)
        loadServer(this, IAiBoyFriend::class.java)
            .fetchCancelBFSaidMsg()
            .postValue(true)
        viewModel.isIMModuleObservable.set(false)
        msgAdapter?.notifyRefresh()
        // A null lover or an unset is_2d goes down the else branch, like a false flag.
        if (viewModel.lover?.is_2d == true) {
            setGuideVisible(false)
        } else {
            view?.findViewById<View>(R.id.include_view)?.tag = "cls"
            setFallbackVisible(true)
        }
    }

    class ProgressCallback(private val fragmentRef: Ref.ObjectRef<WeakReference<AIBFIMFragment>>) : (Int) -> Unit {
        override fun invoke(progress: Int) {
            val fragment = fragmentRef.element.get()
            // Progress is dropped once the fragment is collected or no longer added.
            if (fragment != null && fragment.isAdded) {
                fragment.updateProgress(progress)
            }
        }
    }

    class RefreshCallback(private val fragmentRef: Ref.ObjectRef<WeakReference<AIBFIMFragment>>) : (Int) -> Unit {
        override fun invoke(value: Int) {
            val fragment = fragmentRef.element.get()
            if (fragment != null && fragment.isAdded) {
                // The Int passed in is ignored; each call only refreshes.
                fragment.refreshData()
            }
        }
    }

    class TabClickHandler(private val tab: IAiBoyFriend.AiTab, private val imageView: ImageView, private val fragment: AIBFIMFragment) : Function1<View, Unit> {
        override fun invoke(view: View) {
            // The tab's scheme is dispatched before the fragment switches to the tab's key.
            SchemeDispatcher.dispatch(tab.action)
            fragment.switchTab(tab.key)
        }
    }

    class WaitLeftCompleteTask(private val block: WaitLeftCompleteBlock, private val fragmentRef: Ref.ObjectRef<AIBFIMFragment>, private val item: ChatMessage): Runnable {
        override fun run() {
            val indexRef = Ref.ObjectRef<Int?>()
            val list = fragmentRef.element.msgAdapter?.items
            // indexOf gives -1 when the item is not in the list, and the element stays null when
            // there is no adapter.
            indexRef.element = list?.indexOf(item)
            val viewModel = fragmentRef.element.viewModel
            AppUtils.scopeOf(viewModel).launch {
                // The refresh and the 100 ms pause are skipped only when the item was looked up
                // and not found; a null index still takes this branch.
                if (indexRef.element == null || indexRef.element != -1) {
                    fragmentRef.element.msgAdapter?.refreshItem(item)
                    fragmentRef.element.recyclerView?.invalidateItemDecorations()
                    delay(100L)
                }
                // When a refresh ran, this runs only after the 100 ms pause.
                fragmentRef.element.updatePosition(block.currentPosition())
            }
        }
    }
}
