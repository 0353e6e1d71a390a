/*
 * Shows one daily article entry as a list cell: onBind loads the cover image with Glide and fills
 * the title and time text views that DailyHolder looks up once. The cell provides its layout
 * resource and a shared holder factory, so the recycler can inflate the layout and wrap it in a
 * DailyHolder before onBind runs.
 */
package app.chat.switchmap

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.core.main.R
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.model.ContentApi
import com.bumptech.glide.Glide

class DailyInfoItem(val dailyInfo:ContentApi.DailyInfo) : BaseCellModel<DailyInfoItem.DailyHolder>() {
    override fun onBind(holder: DailyHolder) {
        super.onBind(holder)
        Glide.with(holder.itemView).load(dailyInfo.cover).into(holder.cover)
        holder.title.text = dailyInfo.title
        // created_at is shown exactly as received, with no date parsing or formatting.
        holder.time.text = dailyInfo.created_at
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_article
    }

    class DailyHolder(itemView: View) : ItemViewHolder(itemView) {
        val cover = itemView.findViewById<ImageView>(R.id.image_view_cover)
        val title = itemView.findViewById<TextView>(R.id.text_view_title)
        val time = itemView.findViewById<TextView>(R.id.text_view_time)
    }

    object DailyHolderFactory : CementBinderRegistry.ViewHolderCreator<DailyHolder> {
        override fun create(it: View): DailyHolder {
            return DailyHolder(it)
        }

    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<DailyHolder> {
        return DailyHolderFactory
    }
}
