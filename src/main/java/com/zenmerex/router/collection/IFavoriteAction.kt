/*
 * Router protocol that takes a Parcelable content together with a string id.
 */
package com.zenmerex.router.collection

import android.os.Parcelable
import com.zenmerex.router.IProtocol

interface IFavoriteAction : IProtocol {
    fun publishContent(content: Parcelable, id: String)
}
