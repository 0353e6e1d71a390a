/*
 * Hosts the steps of making a companion in one container and swaps fragments as the view model's
 * pageStep changes. Step 1 picks a generating fragment from the intent's type. Step 2 gives the
 * companion his character. Steps 3 and 4 edit and show him, and step 5 closes the activity.
 * Whenever the view model reports a lover as generated or changed, he is passed to loverCallback.
 * Back presses are first offered to every BaseFragment and its children, and only reach the
 * activity when none of them takes it.
 */
package com.syverio.aiboyfriend.view

import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.view.fragment.EditCharacterFragment
import com.syverio.aiboyfriend.view.fragment.EditCharacterStartFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByMultiPhotoFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByPhotoFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByStarFragment
import com.syverio.aiboyfriend.view.fragment.GenerateAiBoyFriendByStyleFragment
import com.syverio.aiboyfriend.view.fragment.ShowAiBoyFriendFragment
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

import com.syverio.aiboyfriend.BackPressInterceptor
import app.toolbar.CustomToolbar
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import app.toolbar.BaseToolbar as ToolbarConfig

import unnamed.changeMarginTop

class GenerateAiBoyFriendActivity : BaseToolbarActivity() {

    /**
     * Set in onCreate, so it is null before then, and every use goes through a safe call.
     */
    var viewModel: VerifyAiBoyFriendViewModel? = null

    /**
     * Receives the lover at step 2 and on each generated or changed signal; onDestroy clears it so
     * the lambda isn't held past the activity.
     */
    var loverCallback: ((IAiBoyFriend.Lover) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_ai_boy_friend)
        viewModel = ViewModelProvider(this).get(VerifyAiBoyFriendViewModel::class.java)
        // A step value outside 1 to 5 matches no branch and leaves the current fragment in place.
        viewModel?.pageStep?.observe(this, Observer {
            when (it) {
                // createFragment throws for an unsupported type, so the activity fails here rather
                // than showing an empty container.
                1 -> {
                    //显示图片类型
                    showFragment(createFragment())
                }

                2 -> {
                    // The companion just made is given his character; once he has it, the caller
                    // hears of him again and the making ends.
                    val made = viewModel?.lover
                    // A new instance each time, so the contains check in showFragment never skips
                    // it.
                    showFragment(EditCharacterStartFragment().apply {
                        lover = made
                        callBack = {
                            loverCallback?.invoke(it)
                            finish()
                        }
                    })
                }

                3 -> {
                    showFragment(EditCharacterFragment())
                }

                4 -> {
                    showFragment(ShowAiBoyFriendFragment())
                }
                5 -> {
                    finish()
                }
            }
        })
        // Only a true value with a non-null lover reaches the callback; false or a missing lover
        // is ignored.
        viewModel?.loverGenerated?.observe(this, Observer {
            if (it) {
                viewModel?.lover?.let { lover ->
                    loverCallback?.invoke(lover)
                }
            }
        })
        viewModel?.loverChanged?.observe(this, Observer {
            if (it) {
                viewModel?.lover?.let { lover ->
                    loverCallback?.invoke(lover)
                }
            }
        })
        findViewById<ImageView>(R.id.go_back_btn).let { val p = DimensionUtils.getDimensionPixel(R.dimen.dp_10); it.setPadding(p, p, p, p) }
        // The top margin is the status bar height plus 8dp, so the button sits below the status
        // bar.
        findViewById<ImageView>(R.id.go_back_btn).let { it.changeMarginTop(StatusBarUtils.getStatusBarHeight(this) + DimensionUtils.getDimensionPixel(R.dimen.dp_8)) }
        findViewById<ImageView>(R.id.go_back_btn).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The contains check only stops the same instance from being shown twice. replace drops
     * whatever the container held. Without isAddToStack, Back does not return to the previous
     * step. commitAllowingStateLoss lets the swap happen even after the state is saved, at the
     * cost of that change possibly being lost.
     */
    fun showFragment(mFragment: BaseTabOptionSimpleFragment, isAddToStack: Boolean = false) {
        if (supportFragmentManager.fragments.contains(mFragment)) {
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.generate_container, mFragment).apply {
            if (isAddToStack) {
                addToBackStack(null)
            }
        }.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        this.supportFragmentManager?.let {
            val fragments = it.fragments?.filter { fragment -> fragment is BaseFragment<*> }?.map { fragment -> fragment as BaseFragment<*> }
            // any stops at the first fragment that consumes the press, so the fragments after it
            // are never asked.
            val consumedBack = fragments?.any { fragment -> hasActiveChild(fragment) } ?: false
            if (consumedBack) return@let
            super.onBackPressed()
        }
    }

    /**
     * Depth first: the fragment itself is asked if it is a BackPressInterceptor, then each child
     * BaseFragment in turn. For example, if a parent declines and its child interceptor returns
     * true, the result is true.
     */
    fun hasActiveChild(fragment: BaseFragment<*>): Boolean {
        if ((fragment as? BackPressInterceptor)?.onBackPressed() == true) {
            return true
        }

        val activeChildFragments = fragment.childFragmentManager.fragments.filterIsInstance<BaseFragment<*>>()
        return activeChildFragments.any { childFragment -> hasActiveChild(childFragment) }
    }

    override fun onDestroy() {
        super.onDestroy()
        loverCallback = null
    }

    private fun createFragment(): BaseTabOptionSimpleFragment {
        // A missing extra gives 0, which, like 3, falls to the throwing branch. The type is stored
        // in the view model before it is checked.
        viewModel?.generateType = intent.getIntExtra("key_generate_type", 0)
        val type = viewModel?.generateType
        return when (type) {
            1 -> {
                GenerateAiBoyFriendByStarFragment()
            }
            2 -> {
                GenerateAiBoyFriendByStyleFragment()
            }
            4 -> {
                GenerateAiBoyFriendByPhotoFragment()
            }
            5 -> {
                GenerateAiBoyFriendByMultiPhotoFragment()
            }
            else -> {
                throw RuntimeException("不支持的类型")
            }
        }
    }

    override fun getToolbarConfig(): ToolbarConfig {
        val config = super.getToolbarConfig()
        (config as? CustomToolbar)?.backgroundColor = android.graphics.Color.WHITE
        return config
    }
}
