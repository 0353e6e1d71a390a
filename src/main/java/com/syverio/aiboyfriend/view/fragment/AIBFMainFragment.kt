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
import common.core.AppUtils
import common.core.cache.CurrentCacheInfo
import common.core.ext.FragmentTaskUtils
import common.core.feature.account.AccountInfoStore
import common.core.feature.alpha.AppAlphaHelper
import common.core.feature.container.ContainerViewHelper
import common.core.feature.network.ServiceRegistry
import common.core.feature.stats.StatisticsTracker
import common.helper.utils.AppAccountInfo
import common.helper.utils.StatusBarUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_ai_bf_main_layout.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.attachAudioFloatWidget
import kotlin.coroutines.resume

class AIBFMainFragment : BaseTabOptionSimpleFragment() {

    companion object {
        fun startHostActivity() {
            val intent = Intent()
            intent.putExtra("fragment_name",AIBFMainFragment::class.java.name)
            intent.putExtra("extra_not_title", true)
            // With no visible activity, nothing is started.
            loadServer(this,IActivityOwner::class.java).curVisibleActivity()?.get()?.run {
                startActivity(Intent(this, CommonShowFmActivity::class.java).apply {
                    putExtras(intent)
                    // If a CommonShowFmActivity is already in the task, the activities above it
                    // are cleared.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                overridePendingTransition(R.animator.ai_friend_bottom_anim_enter, R.animator.activity_stay)
            }
        }
    }

    var helper: ContainerViewHelper? = null
    val weakSelf = WeakReference<AIBFMainFragment?>(this)


    private val addFragmentKey = "AIBFMainFragment_add_fragment_key"
    private val addUnityFragmentKey = "AIBFMainFragment_add_unity_fragment_key"

    private val logTag = "AIBFMainFragment-------"

    var resumeCallback: (() -> Unit)? = null

    var fragmentCallback: ((Fragment) -> Unit)? = null


    private fun observeAppConfig() {
        AdjectiveInitiator.getAppAdjective().observe(this) {
            AppUtils.scopeOf(viewModel).launch {
                var lover = AiBoyFriendInitializer.parseLoverFromJson(it)
                val isLogin = loadServer(this, IAccount::class.java).isLogged()
                // Logged out always maps to null, and so to the create screen. Logged in prefers
                // the lover parsed from the config and fetches the list only when the config has
                // none.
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
     * Suspends until the list request finishes. With error code 0 it resumes with the entry marked
     * is_current, or null if there is none or no list. Otherwise it resumes with the retry's
     * result, whatever that response's error code.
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
            // The retry's error code is not checked, so an empty or failed retry yields null,
            // which leads to the create screen.
            retryResp?.data?.lists?.find { aibf ->
                aibf.is_current
            }.let { lover ->
                it.resume(lover)
            }
        }
    }


    /**
     * A null lover leads to the create screen, state 1 to the edit-character start screen, and any
     * other state to the figure plus the switch screen.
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

    private fun addFigureFragment(lover: IAiBoyFriend.Lover) {
        // The figure lives in fl_unity under its own tag. An existing one is refreshed in place
        // rather than added a second time.
        val fragment = childFragmentManager.findFragmentByTag(addUnityFragmentKey)
        if (fragment == null) {
            val figureFg = AiBoyFriendInitializer.createFigureFragment(lover)
            childFragmentManager?.beginTransaction()?.add(R.id.fl_unity, figureFg, addUnityFragmentKey)
                ?.commitAllowingStateLoss()
        } else if (fragment is AIBFFigureFragment) {
            fragment.refreshLoverFigure(lover)
        }
    }

    private fun addSwitchFragment(lover: IAiBoyFriend.Lover) {
        FragmentTaskUtils.post(this) {
            val imOrDecisionFg = AiBoyFriendInitializer.createSwitchImOrDecisionFragment(lover) {
                // The callback holds this fragment only weakly and acts only while it is added, so
                // no transaction runs on a detached fragment. Only state 1 moves on.
                weakSelf.get()?.run {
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
        FragmentTaskUtils.post(this) {
            val startFg = AiBoyFriendInitializer.createEditCharacterStartFragment(lover) {
                weakSelf.get()?.run {
                    // Only state 2 moves on, to the figure plus the switch screen.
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
        // The create screen is not rebuilt when it is already showing under the shared tag.
        val curFg = childFragmentManager.findFragmentByTag(addFragmentKey)
        if (curFg is AIBFCreateOrSelectFragment) {
            AppUtils.log("handleChangeFirst------add--")
            return
        }
        val createFirstFg = AiBoyFriendInitializer.createCreateOrSelectFragment {
            weakSelf.get()?.run {
                if(isAdded){
                    // States other than 1 and 2, or null, leave the create screen in place.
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

    private fun handleDeleteLover(lover: IAiBoyFriend.Lover) {
        AppUtils.scopeOf(viewModel).launch {
            val listResp = ServiceRegistry.createApi(AiBoyFriendApi::class.java).fetchAiBFList()
            val curLover = listResp?.data?.lists?.find { aibf ->
                aibf.is_current
            }
            // Called before the screens change, and also with null when no entry is current.
            loadLoverInfo(curLover)
            if (curLover != null) {
                addFigureFragment(curLover)
                addSwitchFragment(curLover)
            } else {
                handleCreateBf()
            }
        }
    }

    private fun showCurFragment(fm: Fragment) {
        // Every screen in fl_cur_fg shares one tag: the first is added and later ones replace it,
        // so only one is shown. State-loss commits keep these async callbacks from throwing after
        // state is saved.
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

    override fun getLayoutId(): Int = R.layout.fragment_ai_bf_main_layout


    override fun onViewCreated(view: View) {
    }

    override fun initData() {
        observeAppConfig()
        observeLoverLiveData()
        setStatusBarTransparent()
        observeAccount()
        if (activity is BaseToolbarActivity) {
            attachAudioFloatWidget(activity as BaseToolbarActivity)
        }
        if (activity is CommonShowFmActivity) {
            (activity as CommonShowFmActivity).setFinishCallback {
                // The exit animation pairs with the bottom enter animation used in
                // startHostActivity.
                it.overridePendingTransition(0,R.anim.bottom_anim_exit)
            }
        }

    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        AppUtils.log("$logTag---onFragmentResume--")
        resumeCallback?.invoke()
    }

    override fun onNonFirstResume() {
        super.onNonFirstResume()
        AppUtils.log("$logTag---onNonFirstResume--")
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        helper?.pause(fl_cur_fg)
        AppUtils.log("$logTag---onFragmentPause--")
        removeAccountObserver()
    }

    private fun observeAccount() {
        loadServer(this, IAccount::class.java).fetchCurUser().observe(this) { user ->
            if (user != null && !AppAccountInfo.isSameAccount(user.uid)) {
                AppUtils.log("AppAccountInfo.isSameAccount-------")
                loadServer(this, IIm::class.java).fetchAllUnReadCount()?.postValue(0)
                loadServer(this, IAiBoyFriend::class.java).fetchAIBFUnReadCount()?.postValue(0)
                AccountInfoStore.updateAccountInfo(user.uid)
                StatisticsTracker.setUserId(user.uid)
                CurrentCacheInfo.updateCurAccountInfo()
                loadServer(this, IIm::class.java).handleImToken(false)
                loadServer(this, IIm::class.java).startInterval()
                AppAlphaHelper.updateAlphaInfo()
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
        helper?.release()
        childFragmentManager?.run {
            fragments?.clear()
        }
    }

    private fun observeLoverLiveData() {
        loadServer(this, IAiBoyFriend::class.java).createBFLiveData().observe(this) {
            if (it != null) {
                handleLoverState(it)
                loadLoverInfo(it)
                // Resetting to null after handling stops an observer registered later from
                // receiving the same lover again; the null check above skips the reset value
                // itself.
                loadServer(this, IAiBoyFriend::class.java).createBFLiveData().postValue(null)
            }
        }
        loadServer(this, IAiBoyFriend::class.java).deleteBFLiveData().observe(this) {
            if (it != null) {
                handleDeleteLover(it)
                // Reset after handling so the same delete is not handled twice; the reset null is
                // skipped by the check above.
                loadServer(this, IAiBoyFriend::class.java).deleteBFLiveData().postValue(null)
            }
        }
    }

    private fun loadLoverInfo(lover: IAiBoyFriend.Lover?) {
        AppUtils.scopeOf(viewModel).launch {
            AiBoyFriendInitializer.setCurLoverInfo(lover)
        }
    }

    private fun setStatusBarTransparent() {
        activity?.let {
            StatusBarUtils.setTransparent(it)
        }
    }
}
