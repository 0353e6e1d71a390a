package app.core.base.toolbar

import androidx.fragment.app.Fragment

/**
 * Sets up the host screen's title bar for a fragment: its title.
 */
object ToolbarHelper {
    fun setup(fragment: Fragment, backIcon: Int, title: String, fragmentName: String) {
        fragment.activity?.title = title
    }
}
