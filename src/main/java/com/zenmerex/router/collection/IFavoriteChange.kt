/*
 * Router protocol of suspend callbacks that report a change by collection id, or by collection,
 * user and cooperator id, tagged with a Type.
 */
package com.zenmerex.router.collection

import com.zenmerex.router.IProtocol

interface IFavoriteChange : IProtocol {
    suspend fun changed(id: String, typeInfo: Type)

    suspend fun cooperatorChanged(id: String, userId: String, cooperatorId: String, typeInfo: Type)

    enum class Type {
        EDIT, DELETE, ADD, DELETE_MEDIAS
    }
}
