/*
 * Picks which child screen the AI companion page shows, based on the current lover record. No
 * record leads to the create-or-select screen, state 1 leads to the edit-character start screen,
 * and any other state shows a figure fragment in fl_unity plus a switch fragment in fl_cur_fg.
 * loadData wires the observers that feed these decisions: app config, create and delete events,
 * and the signed-in account. Child screens report back through callbacks, so the page moves
 * between states 1 and 2. Every screen in fl_cur_fg shares one tag, so showing a new one replaces
 * the last.
 */
package com.syverio.aiboyfriend.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import app.util.AppUtils
import app.common.util.thread.TaskQueue
import app.keyboard.KeyboardVisibilityHelper as ContainerViewHelper
import app.util.KeyboardUtils
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.util.StatusBarUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_ai_bf_main_layout.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AIBFMainFragment : BaseTabOptionSimpleFragment() {

    companion object {
        /** The account the page was last shown for. */
        private var accountUid: String? = null

        /**
         * Opens this fragment inside CommonShowFmActivity from the currently visible activity,
         * which must be called first so the host knows which fragment to build; if no activity is
         * visible, nothing starts.
         */
        fun startHostActivity() {
            val intent = Intent()
            intent.putExtra("fragment_name",AIBFMainFragment::class.java.name)
            intent.putExtra("extra_not_title", true)
            loadServer(this,IActivityOwner::class.java).curVisibleActivity()?.get()?.run {
                startActivity(Intent(this, CommonShowFmActivity::class.java).apply {
                    putExtras(intent)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                overridePendingTransition(R.animator.ai_friend_bottom_anim_enter, R.animator.activity_stay)
            }
        }
    }

    var helper: ContainerViewHelper? = null
    /**
     * Callbacks handed to child fragments reach this fragment only through this reference and also
     * check isAdded, so a late callback does nothing once the page is gone.
     */
    val weakSelf = WeakReference<AIBFMainFragment?>(this)


    /**
     * Tag shared by every screen placed in fl_cur_fg; the figure fragment in fl_unity uses the tag
     * below.
     */
    private val addFragmentKey = "AIBFMainFragment_add_fragment_key"
    private val addUnityFragmentKey = "AIBFMainFragment_add_unity_fragment_key"

    private val logTag = "AIBFMainFragment-------"

    /**
     * Invoked on every onResume, set from outside the fragment.
     */
    var resumeCallback: (() -> Unit)? = null

    /**
     * Receives each switch fragment right after it is shown.
     */
    var fragmentCallback: ((Fragment) -> Unit)? = null


    /**
     * On each config emission, the lover parsed from the config is used when signed in, and
     * fetched from the server only if parsing gave null; signed out always yields null, which
     * leads to the create screen.
     */
    private fun observeAppConfig() {
        AdjectiveInitiator.configLiveData.observe(this) {
            AppUtils.scopeOf(viewModel).launch {
                var lover = AiBoyFriendInitializer.parseLoverFromJson(it)
                val isLogin = loadServer(this, IAccount::class.java).isLogged()
                lover = if(isLogin){
                    if(lover == null){
                        this@AIBFMainFragment.getLoveInfo()
                    }else{
                        lover
                    }
                }else{
                    null
                }
                AppUtils.log("handleAppConfigShow--isLoginEd---${isLogin}----${ServiceRegistry.gson()?.toJson(lover)}")
                handleLoverState(lover)
            }
        }
    }


    /**
     * Bridges the callback-style launch into a suspend call: if the first list request has ec 0 it
     * resumes with the entry marked is_current, or null; otherwise a second request is made and
     * its current entry is used without checking ec.
     */
    private suspend fun getLoveInfo(): IAiBoyFriend.Lover? = suspendCancellableCoroutine {
        AppUtils.scopeOf(viewModel).launch {
            val listResp = ServiceRegistry.createApi(AiBoyFriendApi::class.java).fetchAiBFList()
            if (listResp.ec == 0) {
                it.resume(listResp.data?.lists?.find { aibf ->
                    aibf.is_current
                })
                return@launch
            }
            // The list is requested once more when the first response carries an error code
            val retryResp = ServiceRegistry.createApi(AiBoyFriendApi::class.java).fetchAiBFList()
            retryResp?.data?.lists?.find { aibf ->
                aibf.is_current
            }.let { lover ->
                it.resume(lover)
            }
        }
    }


    /**
     * For example, a lover with state 1 gets the start screen, while state 2 (or any value other
     * than 1) gets the figure and switch screens.
     */
    private fun handleLoverState(lover: IAiBoyFriend.Lover?) {
        if (lover == null) {
            handleCreateBf()
        } else if (lover.state == 1) {
            addLoverFragment(lover)
        } else {
            addFigureFragment(lover)
            addSwitchFragment(lover)
        }
    }

    /**
     * The figure fragment is created once; later calls only hand the new lover to the existing
     * AIBFFigureFragment.
     */
    private fun addFigureFragment(lover: IAiBoyFriend.Lover) {
        val fragment = childFragmentManager.findFragmentByTag(addUnityFragmentKey)
        if (fragment == null) {
            val figureFg = AiBoyFriendInitializer.createFigureFragment(lover)
            childFragmentManager?.beginTransaction()?.add(R.id.fl_unity, figureFg, addUnityFragmentKey)
                ?.commitAllowingStateLoss()
        } else if (fragment is AIBFFigureFragment) {
            fragment.setCurLoverFigure(lover)
        }
    }

    private fun addSwitchFragment(lover: IAiBoyFriend.Lover) {
        // Posted to TaskQueue, so the screen appears after the current work, not inside this call.
        TaskQueue.post {
            val imOrDecisionFg = AiBoyFriendInitializer.createSwitchImOrDecisionFragment(lover) {
                weakSelf.get()?.run {
                    // A lover coming back with state 1 sends the page to the start screen.
                    if(isAdded && it != null && it.state == 1){
                        addLoverFragment(it)
                    }
                }
            }
            showCurFragment(imOrDecisionFg)
            fragmentCallback?.invoke(imOrDecisionFg)
        }
    }


    private fun addLoverFragment(lover: IAiBoyFriend.Lover) {
        TaskQueue.post {
            val startFg = AiBoyFriendInitializer.createEditCharacterStartFragment(lover) {
                weakSelf.get()?.run {
                    // The reverse path: state 2 from the start screen brings up the figure and
                    // switch screens.
                    if(isAdded && it != null && it.state == 2){
                        addFigureFragment(it)
                        addSwitchFragment(it)
                    }
                }
            }
            showCurFragment(startFg)
        }
    }

    private fun handleCreateBf() {
        AppUtils.log("handleCreateBF----------")
        val curFg = childFragmentManager.findFragmentByTag(addFragmentKey)
        // Returns early if the create screen is already shown, so repeated null results do not
        // rebuild it.
        if (curFg is AIBFCreateOrSelectFragment) {
            AppUtils.log("handleChangeFirst------add--")
            return
        }
        val createFirstFg = AiBoyFriendInitializer.createCreateOrSelectFragment {
            weakSelf.get()?.run {
                if(isAdded){
                    // A lover returned with any state other than 1 or 2 leaves the create screen
                    // in place.
                    if (it != null && it.state == 2) {
                        addFigureFragment(it)
                        addSwitchFragment(it)
                    } else if (it != null && it.state == 1) {
                        addLoverFragment(it)
                    }
                }
            }
        }
        showCurFragment(createFirstFg)
    }

    /**
     * After a deletion the list is fetched again; the entry now marked is_current becomes the
     * stored lover and its screens are shown, and with none left the create screen is shown.
     */
    private fun handleDeleteLover(lover: IAiBoyFriend.Lover) {
        AppUtils.scopeOf(viewModel).launch {
            val listResp = ServiceRegistry.createApi(AiBoyFriendApi::class.java).fetchAiBFList()
            val curLover = listResp?.data?.lists?.find { aibf ->
                aibf.is_current
            }
            loadLoverInfo(curLover)
            if (curLover != null) {
                addFigureFragment(curLover)
                addSwitchFragment(curLover)
            } else {
                handleCreateBf()
            }
        }
    }

    /**
     * Add on first use and replace later, always under the same tag, so fl_cur_fg holds one screen
     * at a time; commitAllowingStateLoss lets this run after state is saved.
     */
    private fun showCurFragment(fm: Fragment) {
        if (childFragmentManager.findFragmentByTag(addFragmentKey) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_cur_fg, fm, addFragmentKey)
                .commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().replace(R.id.fl_cur_fg, fm, addFragmentKey)
                .commitAllowingStateLoss()
        }
    }

    private fun initHelper() {
        activity?.let {
            helper = ContainerViewHelper(it)
        }
    }

    /** The keyboard's show and hide events of the page, for the chat below to make room for it. */
    fun getKeyBoardHelper() = helper

    override fun getLayoutId(): Int = R.layout.fragment_ai_bf_main_layout


    override fun initView(view: View) {
    }

    /**
     * Observers are bound to this fragment's lifecycle, so they stop when it is destroyed.
     */
    override fun loadData() {
        observeAppConfig()
        observeLoverLiveData()
        setStatusBarTransparent()
        observeAccount()

    }

    override fun onResume() {
        super.onResume()
        AppUtils.log("$logTag---onFragmentResume--")
        resumeCallback?.invoke()
    }

    override fun onTabResume() {
        super.onTabResume()
        AppUtils.log("$logTag---onNonFirstResume--")
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard before the page leaves so it does not stay open over the next screen.
        KeyboardUtils.hideKeyboard(activity, fl_cur_fg)
        // When the host finishes, the exit animation pairs with the bottom enter animation used in
        // startHostActivity.
        if (activity is CommonShowFmActivity && activity?.isFinishing == true) {
            activity?.overridePendingTransition(0, R.anim.bottom_anim_exit)
        }
        AppUtils.log("$logTag---onFragmentPause--")
        // The account observer added in loadData is removed on every pause.
        removeAccountObserver()
    }

    /**
     * Runs the per-account setup only when the signed-in uid differs from accountUid: unread
     * counts reset to 0, analytics user id set, IM token handled and interval started.
     */
    private fun observeAccount() {
        loadServer(this, IAccount::class.java).fetchCurUser().observe(this) { user ->
            if (user != null && accountUid != user.uid) {
                accountUid = user.uid
                AppUtils.log("AppAccountInfo.isSameAccount-------")
                loadServer(this, IIm::class.java).fetchAllUnReadCount()?.postValue(0)
                loadServer(this, IAiBoyFriend::class.java).fetchAIBFUnReadCount()?.postValue(0)
                StatisticsTracker.setUserId(user.uid)
                loadServer(this, IIm::class.java).handleImToken(false)
                loadServer(this, IIm::class.java).startInterval()
            }
        }
    }

    private fun removeAccountObserver() {
        loadServer(this, IAccount::class.java).fetchCurUser().removeObservers(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHelper()
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the keyboard helper and clears the child fragment list when the fragment
        // detaches.
        helper?.release()
        childFragmentManager?.run {
            fragments?.clear()
        }
    }

    /**
     * Each create or delete event is handled once and then reset to null; null values are ignored,
     * so the reset does not trigger another pass.
     */
    private fun observeLoverLiveData() {
        loadServer(this, IAiBoyFriend::class.java).createBFLiveData().observe(this) {
            if (it != null) {
                handleLoverState(it)
                loadLoverInfo(it)
                loadServer(this, IAiBoyFriend::class.java).createBFLiveData().postValue(null)
            }
        }
        loadServer(this, IAiBoyFriend::class.java).deleteBFLiveData().observe(this) {
            if (it != null) {
                handleDeleteLover(it)
                loadServer(this, IAiBoyFriend::class.java).deleteBFLiveData().postValue(null)
            }
        }
    }

    /**
     * Stores the lover, or null, as the current one through AiBoyFriendInitializer inside the view
     * model scope.
     */
    fun loadLoverInfo(lover: IAiBoyFriend.Lover?) {
        AppUtils.scopeOf(viewModel).launch {
            AiBoyFriendInitializer.setCurLoverInfo(lover)
        }
    }

    private fun setStatusBarTransparent() {
        activity?.let {
            StatusBarUtils.setTransparentStatusBar(it.window)
        }
    }
}
