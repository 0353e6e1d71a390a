/*
 * Shows the result screen of a forced phone bind. On load it sets the shared title in
 * BlackListViewModel, calls forceBindPhone with the view model's mobile and email, and fills in
 * the user's title, nickname, description and avatar from a successful reply. A back-stack
 * listener is added in loadData and removed in onDestroy; it restores the title whenever this
 * fragment is again the last one in the activity's fragment manager. The confirm button hands
 * control back to the view model's first step with a DO_FETCH_BIND START action.
 */
package com.zenmerex.account.view.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.BlackListViewModel
import app.navigation.viewModelScope
import app.image2.ImageLoader
import app.network.Http
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import kotlinx.coroutines.launch

class ForceBindSuccessFragment : BaseTabOptionSimpleFragment() {
    /**
     * Holds the exact listener instance that was added, so that a repeated loadData or onDestroy
     * can unregister it.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_success
    }

    override fun initView(view: View) {

    }

    override fun loadData() {
        val viewModelProvider = ViewModelProvider(activity!!)
        val blackListViewModel = viewModelProvider.get(BlackListViewModel::class.java)
        // Removing the earlier listener first keeps at most one registered when loadData runs more
        // than once.
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener {
            val manager = activity?.supportFragmentManager
            val fragmentList = manager?.fragments
            // The last entry of the manager's fragments list is treated as the top fragment; the
            // title is reset only when that entry is this fragment.
            val topFragment = if (activity == null || fragmentList == null) null else fragmentList.last()
            if (topFragment == this) {
                blackListViewModel.titleLiveData.value = "绑定成功"
            }
        }
        backStackListener = listener
        activity?.supportFragmentManager?.addOnBackStackChangedListener(listener)
        blackListViewModel.titleLiveData.value = "绑定成功"
        viewModel.viewModelScope.launch {
            val cur = blackListViewModel.mobile ?: ""
            val ticket = blackListViewModel.email ?: ""
            val confirmInfoResponse = Http.createService(AccountApi::class.java).forceBindPhone(cur, ticket)
            // The request suspends, so the view may be gone when it returns; in that case nothing
            // is bound, not even the button listener.
            val root = view ?: return@launch
            // Only an ec of 0 fills the fields; with any other value the views keep their layout
            // text, but the confirm button is still wired below.
            if (confirmInfoResponse.ec == 0) {
                val info = confirmInfoResponse.data
                info?.let {
                    root.findViewById<TextView>(R.id.title_tv).text = it.user.title
                    root.findViewById<TextView>(R.id.cur_name_tv).text = it.user.nickname
                    root.findViewById<TextView>(R.id.cur_join_time_tv).text = it.user.desc
                    ImageLoader.with(this@ForceBindSuccessFragment)
                        .load(it.user.avatar_url)
                        .placeholder(R.drawable.meteor_avatar_default)
                        .into(root.findViewById<ImageView>(R.id.cur_avatar_iv))
                }
            }
            root.findViewById<Button>(R.id.confirm_bind_btn).setOnClickListener {
                blackListViewModel.getFirstStep()
                    ?.perform(
                        BlackListViewModel.ActionType.DO_FETCH_BIND,
                        BlackListViewModel.ActionState.START
                    )
            }
        }

    }

    override fun onDestroy() {
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroy()
    }
}
