/*
 * Opens the at-follow picker by starting CommonShowFmActivity with an intent that names
 * AtFollowFragment and gives the navigation title. Because it is a function object, it can be
 * passed to requireLogin.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Intent
import app.navigation.startVisibleActivityWithIntent
import app.util.ResourceUtils
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.R

object LaunchAction : () -> Unit {
    override fun invoke() {
        val intent = Intent().apply {
            // The fully qualified class name tells the host activity which fragment to show.
            putExtra("fragment_name", AtFollowFragment::class.java.name)
            putExtra("navigation_title", ResourceUtils.getString(R.string.at_follow))
        }
        AtFollowFragment.startVisibleActivityWithIntent(CommonShowFmActivity::class.java, intent)
    }
}
