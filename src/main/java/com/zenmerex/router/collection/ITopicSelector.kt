/*
 * Router protocol that shows a dialog from a FragmentActivity for a given source id and source
 * string.
 */
package com.zenmerex.router.collection

import androidx.fragment.app.FragmentActivity
import com.zenmerex.router.IProtocol

interface ITopicSelector : IProtocol {
    fun showDialogFragment(activity: FragmentActivity, source_id: String, source: String)
}
