/*
 * Runnable that, when run, has the fragment's adapter redraw the given item, so the redraw can be
 * posted.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import app.chat.switchmap.UserStatsItem

class AdapterRefreshTask(private val mFavoriteAdapter: UserStatsItem, private val mFragment: UserDetailFactoriesSelfFragment) :
    Runnable {
    override fun run() {
        mFragment.getAdapter().updateItem(mFavoriteAdapter)
    }

}
