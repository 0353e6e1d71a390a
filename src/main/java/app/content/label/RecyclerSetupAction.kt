/*
 * Adds dp_20 bottom padding and a two-column dp_5 spacing decoration to the recycler that shows
 * similar content.
 */
package app.content.label

import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils as UIUtils
import com.yalantis.ucrop.R

object RecyclerSetupAction : (RecyclerView) -> Unit{
    override fun invoke(recycler: RecyclerView) {
        recycler.setPadding(0,0,0,UIUtils.getDimensionPixelSize(R.dimen.dp_20))
        recycler.addItemDecoration(SimilarContentViewModel.SpacingItemDecoration(UIUtils.getDimensionPixelSize(R.dimen.dp_5), 2,0))
    }
}
