/*
 * Shows a group's visitor info page full-screen: it makes the status bar transparent with dark
 * icons, places a back button below the status bar, and adds a GroupChatInfoVisitorFragment into
 * root_view, passing the launching intent's extras as its arguments.
 */
package com.zenmerex.im.view.a

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.im.R
import com.zenmerex.im.view.fragment.GroupChatInfoVisitorFragment
import app.util.StatusBarUtils
import app.toolbar.CustomToolbar
import app.toolbar.BaseToolbar as ToolbarConfig
import app.util.ViewUtils

class GroupInfoVisitorActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info_visitor)
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        StatusBarUtils.setDarkModeForContext(this, true)
        var fragment: GroupChatInfoVisitorFragment = GroupChatInfoVisitorFragment()
        fragment.arguments = intent.extras
        var backBtn = findViewById<ImageView>(R.id.back_btn);
        backBtn.setOnClickListener {
            finish()
        };

        // Offsets the back button by the status bar height so it is not drawn under the
        // transparent bar.
        ViewUtils.setTopMargin(
            findViewById<ImageView>(R.id.back_btn), StatusBarUtils.getStatusBarHeight(this)
        );
        // On recreation the fragment manager restores the earlier fragment, so adding only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.root_view, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Gives the toolbar a white background; the cast assumes the base config is a CustomToolbar.
     */
    override fun getToolbarConfig(): ToolbarConfig {
        return (super.getToolbarConfig() as CustomToolbar).apply {
            backgroundColor = Color.WHITE
        }
    }
}
