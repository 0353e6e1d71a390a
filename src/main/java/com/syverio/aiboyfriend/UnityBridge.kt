package com.syverio.aiboyfriend

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

/** A command for the figure's H5 page: {"action": action, "params": {"value": value}}. */
fun buildUnityJson(action: String, value: Int): String =
    Gson().toJson(IAiBoyFriend.UnityNDataInfo(action, IAiBoyFriend.DefaultParams(value)))

/** Finds the figure page to load, and puts the figure back once a script has played. */
object H5Helper {
    /** Hands over the local copy of the page when there is one, else the page itself. */
    fun resolveUrl(h5Url: String?, callback: (String) -> Unit) {
        callback(AiBoyFriendManager.getH5Path(h5Url.orEmpty()))
    }

    /** The same as [resolveUrl], under the name the portrait list calls it by. */
    fun loadUrl(h5Url: String?, callback: (String) -> Unit) = resolveUrl(h5Url, callback)

    /** The same as [postRestoreAction], under the name the portrait list calls it by. */
    fun refresh(owner: Any, data: MutableLiveData<String>) = postRestoreAction(owner, data)

    /** Asks the figure to go back to its resting view, through the page's command channel. */
    fun postRestoreAction(owner: Any, data: MutableLiveData<String>) {
        data.postValue(buildUnityJson("setCameraMode", 0))
    }
}
