/*
 * Shows the collection sort screen and closes it on confirm, on the close label or on the toolbar
 * back button. Confirm and back also run IFavoriteSort.doSort() on the way out.
 */
package com.example.collection

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.util.StatusBarUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.collection.IFavoriteSort
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

class CollectionEditActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_conllection_edit)

        // Starts doSort() in a coroutine from getScope() and also calls finish() straight away,
        // without waiting for the coroutine to end.
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            getScope().launch {
                loadServer<IFavoriteSort>().doSort()
                finish()
            }
            finish()
        }

        // Closes without calling doSort().
        findViewById<TextView>(R.id.imageView2).setOnClickListener {
            finish()
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(
            backIconRes = R.mipmap.back_gray_icon,
            title = getString(R.string.collection_favorites_sort),
            renderer = {
                it.findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener {
                    // Back goes through handleBack, so it sorts the same way confirm does.
                    handleBack()
                }
            }
        )
    }

    private fun handleBack() {
        getScope().launch {
            loadServer<IFavoriteSort>().doSort()
            finish()
        }
        finish()

    }
}
