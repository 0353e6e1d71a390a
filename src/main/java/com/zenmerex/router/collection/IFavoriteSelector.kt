/*
 * Router protocol that shows a selection dialog from a FragmentActivity for one content id and
 * content type. canBack defaults to true but may also be passed as null.
 */
package com.zenmerex.router.collection

import androidx.fragment.app.FragmentActivity
import com.zenmerex.router.IProtocol

interface IFavoriteSelector : IProtocol {
    fun showSelectDialogFragment(
        context: FragmentActivity,
        contentId: String,
        contentType: Int,
        canBack: Boolean? = true
    )
}
