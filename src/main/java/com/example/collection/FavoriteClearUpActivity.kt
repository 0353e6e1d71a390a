/*
 * Hosts a FavoriteClearUpFragment and wires three buttons that act on its selection: remove, move
 * to another favorite, and pin or unpin. Each action turns the chosen ids into a bracketed,
 * comma-joined string such as "[a,b]" and calls CollectionApi inside getScope(). The local list
 * and other screens change only when the response has ec equal to 0; the IFavoriteChange listeners
 * hear of it through loadServer. The fragment must be attached before any listener or observer is
 * set up, because all of them read it.
 */
package com.example.collection

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import app.collection.manage.ClearUpItem
import app.navigation.ActivityUtils
import app.image2.AppUiUtils
import app.network.Http
import app.util.StatusBarUtils
import com.example.collection.view.dialog.ClearUpFavoriteGuideDialogFragment
import com.example.collection.view.fragment.FavoriteClearUpFragment
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

class FavoriteClearUpActivity: BaseToolbarActivity() {
    /**
     * Assigned early in onCreate; the click handlers and the observer use it from then on.
     */
    lateinit var contentFragment: FavoriteClearUpFragment
    lateinit var favoriteId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "整理收藏夹"
        setContentView(R.layout.activity_favorite_clear_up)
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added twice. A new one gets the intent extras and commitNowAllowingStateLoss, so it
        // is attached before listsLiveData is observed below.
        contentFragment = supportFragmentManager.findFragmentById(R.id.content_container_fl) as? FavoriteClearUpFragment
            ?: FavoriteClearUpFragment().also { fragment ->
                fragment.arguments = intent.extras
                supportFragmentManager.beginTransaction().add(R.id.content_container_fl, fragment)
                    .commitNowAllowingStateLoss()
            }
        // If the extra is absent, the safe call yields null and toString() turns it into the text
        // "null".
        favoriteId = intent.extras?.getString("favoriteIdKey").toString()
        findViewById<TextView>(R.id.remove_btn)
            .setOnClickListener {
                // The selection is snapshotted at click time, and the same objects are removed
                // from the adapter after success. Models that are not ClearUpItem are ignored.
                val list = contentFragment
                    .getAdapter().models
                    .filterIsInstance<ClearUpItem>()
                    .filter {
                        it.selected
                    }
                // Selected ids "a" and "b" give "[a,b]". With no selection this gives "[]", and
                // the request is still sent.
                val ids = list.joinToString(separator = ",", prefix = "[", postfix = "]") {
                    it.item.id
                }
                getScope().launch {
                    val response = Http.instance.createService(CollectionApi::class.java)
                        .removeCollectionContent(
                            favoriteId, mapOf(
                                "content_ids" to ids
                            )
                        )
                    // On a nonzero ec the adapter, the toast and the notifications are all
                    // skipped.
                    if(response.ec != 0) {
                        return@launch
                    }
                    list.forEach {
                        contentFragment.getAdapter().removeItem(it)
                    }
                    AppUiUtils.showSafely(
                        Toast.makeText(
                            this@FavoriteClearUpActivity,
                            "删除成功",
                            Toast.LENGTH_SHORT
                        )
                    )
                    loadServer(IFavoriteChange::class.java)
                        .changed(favoriteId, IFavoriteChange.Type.DELETE_MEDIAS)

                    // Only the first removed item is published. Its root id is passed only when
                    // root_content_info is a JSON object; otherwise null is sent.
                    val content = list.firstOrNull() ?: return@launch
                    loadServer(IContent::class.java)
                        .fetchRemoveContentLiveData()
                        .postValue(
                            content.item.id to content.item.root_content_info?.let {
                                if (it.isJsonObject) it.asJsonObject.get("id").asString else null
                            }
                        )
                }
            }
        findViewById<TextView>(R.id.move_btn)
            .setOnClickListener {
                MeteorSelectFDialogFragment.showInActivity(
                    this, favoriteId, true
                ) { id, title ,_->
                    if(id == null) {
                        return@showInActivity
                    }
                    getScope().launch {
                        // Unlike removal, the selection is read only after the dialog returns a
                        // target, so it reflects the state at that moment.
                        val list = contentFragment
                            .getAdapter().models
                            .filterIsInstance<ClearUpItem>()
                            .filter {
                                it.selected
                            }
                        val ids = list.joinToString(separator = ",", prefix = "[", postfix = "]") {
                            it.item.id
                        }
                        val response = Http.instance.createService(CollectionApi::class.java)
                            .moveContent(id, ids)
                        if (response.ec != 0) {
                            return@launch
                        }
                        loadServer(IFavoriteChange::class.java)
                            .changed(favoriteId, IFavoriteChange.Type.EDIT)
                        list.forEach {
                            contentFragment.getAdapter().removeItem(it)
                        }
                    }
                }
            }
        // The label shows the unpin text when any item in the current list is on top, and the pin
        // text otherwise.
        contentFragment.listsLiveData.observe(this, Observer<List<Lists>> {
            findViewById<TextView>(R.id.top_btn)
                .text = if(it.any { content->content.run { is_top } }) "取消置顶" else "置顶"
        })
        findViewById<TextView>(R.id.top_btn)
            .setOnClickListener {
                val list = contentFragment
                    .listsLiveData
                    .value
                // A null or empty list shows a toast and sends no request.
                if(list.isNullOrEmpty()) {
                    ActivityUtils.showToast(this, "请选择内容")
                    return@setOnClickListener
                }
                getScope().launch {
                    val ids = list.map{
                        content->content.id
                    }.joinToString(separator = ",", prefix = "[", postfix = "]")
                    // 0 when any selected item is already on top, otherwise 1
                    val response = Http.instance
                        .createService(CollectionApi::class.java)
                        .updateContentTop(ids, if(list.any { content->content.run { is_top } }) 0 else 1)
                    if(response.ec == 0) {
                        // Clearing the held list in place does not notify LiveData observers. The
                        // label therefore changes only when the fragment posts a new list after
                        // refresh().
                        contentFragment.listsLiveData.value?.clear()
                        contentFragment.getItemComposer().refresh()
                        loadServer(IFavoriteChange::class.java).changed(favoriteId,IFavoriteChange.Type.EDIT)
                    }
                }

            }
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        // Runs after the layout is set; showIfNeeded decides whether the guide appears.
        showGuideDialog()
    }

    fun showGuideDialog() {
        ClearUpFavoriteGuideDialogFragment.showIfNeeded(this)
    }
}
