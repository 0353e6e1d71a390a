/*
 * Settings screen that slides in and out from the right and shows activity_setting through
 * CommonShowFmActivity. The view view_7d00000 becomes visible 400 ms after each resume and is
 * hidden again before closing by tap or by the back key.
 */
package com.zenmerex.handsome.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.SettingFragment
import app.util.ResourceUtils as DensityUtils
import app.account.binding.requireLogin
import app.navigation.startVisibleActivityWithIntent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.changeMarginTop as setMarginTop

class SettingActivity : CommonShowFmActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Pushes the close icon down by the top inset from getTopInset.
     */
    private fun setupCloseIcon() {
        findViewById<ImageView>(R.id.iv_close).apply {
            setMarginTop(DensityUtils.getTopInset(this@SettingActivity))
        }
    }

    private fun bindClickListeners() {
        // Tapping view_7d00000 or the close icon hides the view first and then closes the screen.
        findViewById<View>(R.id.view_7d00000).setOnClickListener { findViewById<View>(R.id.view_7d00000).visibility = View.GONE; finish() }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { findViewById<View>(R.id.view_7d00000).visibility = View.GONE; finish() }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that the exit animation replaces the default one.
        overridePendingTransition(R.anim.right_anim_enter, R.anim.right_anim_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate, so the enter animation is set as the activity opens.
        overridePendingTransition(R.anim.right_anim_enter, R.anim.right_anim_exit)
        super.onCreate(savedInstanceState)
        bindClickListeners()
        setupCloseIcon()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById<View>(R.id.view_7d00000).visibility = View.GONE
        }
        // The back key still reaches the default handling; this code only hides the view first.
        return super.onKeyDown(keyCode, event)
    }


    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the delayed show is cancelled if the activity is
            // destroyed first.
            delay(400)
            findViewById<View>(R.id.view_7d00000).visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * Builds extras for the back icon, the title, the SettingFragment class name and the
         * no-title flag, then starts this activity from the block given to requireLogin.
         */
        fun start() {
            val intent = Intent().apply {
                putExtra("navigation_BACK", R.drawable.left_black_arrow)
                putExtra("navigation_title", "设置")
                putExtra("fragment_name", SettingFragment::class.java.name)
                putExtra("extra_not_title", true)
            }
            requireLogin {
                startVisibleActivityWithIntent(SettingActivity::class.java, intent)
            }

        }
    }
}
