/*
 * Shows the activity_modify_avatar layout under a transparent status bar, which is set through the
 * aliased WindowUtils before the content view is inflated.
 */
package com.syverio.aiboyfriend.view.a

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.syverio.aiboyfriend.R
import app.util.StatusBarUtils as WindowUtils

class ModifyAvatarActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.setStatusBarColor(this, Color.TRANSPARENT)
        setContentView(R.layout.activity_modify_avatar)
    }
}
