/*
 * Renders one follow notification row. onBind logs the item as JSON, loads the avatar, and fills
 * nickname, title and time. It then styles a follow-state button from the user's relationship
 * code. bindFollowTitle turns the title's collection range into a clickable span. bindRelationship
 * derives text, background and text colour from the same code in three separate when blocks, so
 * all three must be kept in step when codes change.
 */
package app.im.newsitem

import unnamed.setRoundedCorners
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.navigation.ActivityUtils
import app.im.list.IMFollowViewModel
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.textspan.SpanBuilder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.google.gson.Gson
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class FollowItem(var followInfo: IMApi.FollowInfo, mFollowViewModel: IMFollowViewModel) : BaseCellModel<FollowItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_layout_follow_item

    override fun createViewHolderFactory(): ViewHolderCreator<Holder> = Creator

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        // Serialising the whole item with a fresh Gson on each bind only feeds the JSON log; it
        // does not change what is shown.
        val json = Gson().toJson(followInfo)
        ActivityUtils.logJson(json)
        holder.userIconView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(holder.userIconView)
            .load(followInfo.user?.avatar)
            .placeholder(R.mipmap.meteor_avatar_default)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.userIconView)
        holder.nicknameView.setText(followInfo.user?.nickname)
        bindFollowTitle(holder.infoView, followInfo)
        // Unlike FavoriteItem, followInfo is non-null here, so create_time is passed straight to
        // the formatter.
        holder.timeView.setText(DateUtils2.formatTime(followInfo.create_time))
        bindRelationship(holder.typeView, followInfo)
    }

    fun bindRelationship(view: TextView, info: IMApi.FollowInfo?){
        // The user must be present: this log call and each when block below assert info.user with
        // !!.
        ActivityUtils.logObject(info?.user!!.relationship)
        view.setText(
            when(info?.user!!.relationship){
            0 ->{
                "关注"
            }
            1 ->{
                "已关注"
            }
            2 ->{
                "关注"
            }
            8 ->{
                "关注"
            }
            else ->{
                "互相关注"
            }
        }
        )

        view.setBackground(
            when(info?.user!!.relationship){
                0 ->{
                    ResourceUtils.getDrawable(R.drawable.favorites_watch_bg)
                }
                2 ->{
                    ResourceUtils.getDrawable(R.drawable.favorites_watch_bg)
                }
                else ->{
                    ResourceUtils.getDrawable(R.drawable.bg_topic_followed)

                }
            }
        )

        view.setTextColor(
            when(info?.user!!.relationship){
                0 ->{
                    ResourceUtils.getColor(R.color.color_C7B370)
                }
                2 ->{
                    ResourceUtils.getColor(R.color.color_C7B370)
                }
                else ->{
                    ResourceUtils.getColor(R.color.color_999999)
                }
            }
        )
    }

    fun bindFollowTitle(view: TextView, info: IMApi.FollowInfo?) {
        // The plain path falls back to an empty string when title or info is null. The span path
        // needs the collection's start and end to be non-null.
        if (info?.collection == null) {
            view.setText(info?.title ?: String())
        } else {
            view.setText(
                SpanBuilder.buildClickableSpan(
                    info?.title,
                    info?.collection?.start!!,
                    info?.collection?.end!!,
                    R.color.color_C7B370,
                    info?.collection?.collection_id
                )
            )
            // A clickable span only reacts to taps when its TextView uses LinkMovementMethod, so
            // this must follow setting the spanned text.
            view.setMovementMethod(LinkMovementMethod.getInstance())
        }
    }

    object Creator : ViewHolderCreator<Holder> {
        override fun create(it: View): Holder =
            Holder(it)
    }

    class Holder(it: View) : ItemViewHolder(it) {
        val userIconView: ImageView = it.findViewById(R.id.iv_follow_item_user_icon)
        val nicknameView: TextView = it.findViewById(R.id.tv_follow_item_user_nickname)
        val infoView: TextView = it.findViewById(R.id.tv_follow_item_user_info)
        val timeView: TextView = it.findViewById(R.id.tv_follow_item_user_time)
        val typeView: TextView = it.findViewById(R.id.tv_follow_type)
    }

}
