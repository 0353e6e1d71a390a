/*
 * Shows either the self-detail fragment or the favorite-detail fragment inside one container. Two
 * boolean LiveData flags select the fragment, and a cooperator change can switch between them. The
 * host must set container, arguments, fragmentManager and scope before calling bindObservers.
 * After that, a new cooperator uid is compared with the current user's uid to decide which flag to
 * raise. Each flag's observer clears the container and synchronously replaces its content with the
 * matching fragment.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FavoriteDetailStateTransformer {
    interface TransformerProvider {
        fun getTransformer(): FavoriteDetailStateTransformer
    }

    var container: ViewGroup? = null

    var arguments: Bundle? = null

    var fragmentManager: FragmentManager? = null

    var scope: CoroutineScope? = null

    val cooperatorUid = MutableLiveData<String>()

    val selfVisible = MutableLiveData(false)

    val detailVisible = MutableLiveData(false)

    fun showFavoriteDetail() {
        detailVisible.value = true
    }

    fun showSelfDetail() {
        selfVisible.value = true
    }

    val favoriteChangeListener = object : IFavoriteChange {
        override suspend fun changed(uid: String, type: IFavoriteChange.Type) {

        }

        override suspend fun cooperatorChanged(
            uid: String,
            oldCooperatorUid: String,
            newCooperatorUid: String,
            type: IFavoriteChange.Type
        ) {
            // This new uid triggers the cooperatorUid observer in bindObservers, which chooses the
            // fragment to show.
            cooperatorUid.value = newCooperatorUid
        }
    }

    fun bindObservers(owner: LifecycleOwner) {
        // If scope is still null, the listener is never registered, so cooperator changes are not
        // received.
        scope?.launch {
            safeRegisteServer(IFavoriteChange::class.java, favoriteChangeListener)
        }
        cooperatorUid.observe(owner, Observer {
            // A null or empty uid is ignored and leaves the current fragment in place.
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            // This reads only the current value of the user LiveData, so if no user is loaded yet
            // the change is dropped.
            val userLiteModel = loadServer(IAccount::class.java).fetchCurUser().value
            userLiteModel ?: return@Observer
            if (userLiteModel.uid == it) {
                showFavoriteDetail()
            } else {
                showSelfDetail()
            }
        })
        selfVisible.observe(owner, Observer {
            if (it.not()) {
                return@Observer
            }
            // The container's own id is the replace target, so the container needs a valid id.
            // commitNowAllowingStateLoss applies the change immediately and does not throw after
            // the state has been saved.
            container?.removeAllViews()
            container?.apply {
                val containerId = id
                val transaction =
                    fragmentManager?.beginTransaction()
                transaction?.replace(
                    containerId,
                    FavoriteDetailSelfFragment::class.java,
                    arguments
                )?.commitNowAllowingStateLoss()
            }
        })
        detailVisible.observe(owner, Observer {
            if (it.not()) {
                return@Observer
            }
            container?.removeAllViews()
            container?.apply {
                val containerId = id
                val transaction =
                    fragmentManager?.beginTransaction()
                transaction?.replace(
                    containerId,
                    FavoriteDetailFragment::class.java,
                    arguments
                )?.commitNowAllowingStateLoss()
            }
        })
    }
}
