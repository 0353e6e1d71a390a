package com.example.collection

import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import app.network.Http
import app.toast.toast
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.StatusBarUtils
import com.example.collection.CollectionApi.CollectionField
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

/**
 * Edits a favorite's name, description and whether its co-editors may invite others. Opened from
 * the owner's favorite page with its arguments ("favoriteIdKey"); a saved edit is announced through
 * IFavoriteChange, which makes that page reload.
 */
class FavoriteEditActivity : BaseToolbarActivity() {
    private val favoriteId by lazy { intent.getStringExtra("favoriteIdKey")!! }
    private val api by lazy { Http.createService(CollectionApi::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_favorite_edit)
        val title = findViewById<EditText>(R.id.favorite_title_et)
        val description = findViewById<EditText>(R.id.favorite_desc_et)
        val invite = findViewById<Switch>(R.id.favorite_invite_switch)
        scope.launch {
            val favorite = api.getCollectionInfo(favoriteId).data?.collection ?: return@launch
            title.setText(favorite.title)
            description.setText(favorite.description)
            invite.isChecked = favorite.collaborators_could_invite
        }
        findViewById<TextView>(R.id.favorite_save_btn).setOnClickListener {
            scope.launch {
                val fields = mapOf(
                    CollectionField.TITLE.value to title.text.toString(),
                    CollectionField.DESCRIPTION.value to description.text.toString(),
                    CollectionField.COLLABORATORS_COULD_INVITE.value to if (invite.isChecked) "1" else "0"
                )
                val result = api.editCollection(favoriteId, fields)
                // A refused edit (an empty or too long name, say) keeps the screen open with the
                // server's message.
                if (result.ec != 0) {
                    result.em?.let { toast(it) }
                    return@launch
                }
                loadServer(IFavoriteChange::class.java).changed(favoriteId, IFavoriteChange.Type.EDIT)
                finish()
            }
        }
    }

    override fun getToolbarConfig(): BaseToolbar = CustomToolbar(title = getString(R.string.profile_favorite_edit_title))
}
