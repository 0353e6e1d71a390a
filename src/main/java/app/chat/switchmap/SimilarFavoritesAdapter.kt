/*
 * Renders a header cell for similar-content favorites: the content thumbnail, the favorite count,
 * a horizontal list of favorite cells that open the favorite's detail page, and a type selector.
 * The selector is a popup rebuilt on every bind. Tapping one of its three labels reports a code
 * through selectedListener, closes the popup and changes the shown type label. Inside a staggered
 * grid, the cell spans every column.
 */
package app.chat.switchmap

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.chat.switchmap.FavoritesItemController.FavoritesViewHolder
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.recycler.binder.CementBinder
import app.util.ResourceUtils
import unnamed.setRoundedCorners
import com.bumptech.glide.Glide
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.collection.Favorite
import com.yalantis.ucrop.R

class SimilarFavoritesAdapter constructor(var favorites: BaseModel.ListData<Favorite>?, private val contentUrl: String) : BaseCellModel<SimilarFavoritesAdapter.SimilarFavoritesHolder>() {
    /**
     * Set only through setOnSelectedListener; receives 0, 1 or 2 from the popup tabs.
     */
    var selectedListener: ((type: Int) -> Unit)? = null
        private set
    lateinit var popWindow: PopupWindow//弹窗对象
    private lateinit var tabVideoText: TextView//弹窗项文本
    private lateinit var tabAllText: TextView
    private lateinit var tabImageText: TextView;

    override fun onBind(holder: SimilarFavoritesHolder) {
        setFullSpanIfNeed(holder)
        // Each bind builds a new popup and rebinds popWindow and the three tab texts. The click listener
        // always shows the most recently bound popup. These lateinit fields must be set here
        // before any tap.
        initPopUpData(holder)
        super.onBind(holder)
        // Null favorites or an empty list hide the thumbnail, avatar flag, list and count;
        // otherwise these are shown and filled.
        if (favorites?.lists.isNullOrEmpty()) {
            holder.contentIcon.visibility = View.GONE
            holder.avatarFlag.visibility = View.GONE
            holder.favoritesList.visibility = View.GONE
            holder.similarNum.visibility = View.GONE
        } else {
            holder.contentIcon.visibility = View.VISIBLE
            holder.avatarFlag.visibility = View.VISIBLE
            holder.favoritesList.visibility = View.VISIBLE
            holder.similarNum.visibility = View.VISIBLE
            val size = favorites!!.lists.size
            holder.contentIcon.setRoundedCorners(holder.itemView.context.resources.getDimension(R.dimen.dp_6))
            Glide.with(holder.itemView.context).load(contentUrl).into(holder.contentIcon)
            // The count is the list size formatted into the similar_favorites_num string.
            holder.similarNum.text = ResourceUtils.getString(R.string.similar_favorites_num, size)
            populateFavorites(holder.favoritesList)
        }
        // Shows the popup shifted 36dp left and 12dp up from the trigger, switches to the unfolded
        // arrow and bolds the tab that matches the current label.
        holder.triggerLayout.setOnClickListener {
            popWindow.showAsDropDown(it, -ResourceUtils.getDimensionPixelSize(R.dimen.dp_36), -ResourceUtils.getDimensionPixelSize(R.dimen.dp_12))
            holder.arrowIcon.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.similar_type_unfold))
            updateTypeFaceStyle(holder)
        }
    }

    /**
     * Each tab is bold only when its text equals similarType's current text. After the image tab
     * is picked, that tab alone is bold the next time the popup opens.
     */
    private fun updateTypeFaceStyle(holder: SimilarFavoritesHolder) {
        val style = if (tabAllText.text == holder.similarType.text) {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }
        tabAllText.typeface = Typeface.defaultFromStyle(style)
        val videoStyle = if (tabVideoText.text == holder.similarType.text) {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }
        tabVideoText.typeface = Typeface.defaultFromStyle(videoStyle)
        val imageStyle = if (tabImageText.text == holder.similarType.text) {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }
        tabImageText.typeface = Typeface.defaultFromStyle(imageStyle)
    }

    /**
     * The popup is 100dp by 120dp and focusable; any dismissal restores the folded arrow.
     */
    private fun initPopUpData(holder: SimilarFavoritesHolder) {
        val contentView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.layout_similar_favorite_pop, null, false)
        popWindow = PopupWindow(
                contentView,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_100),
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_120),
                true
        )
        popWindow.setOnDismissListener { holder.arrowIcon.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.similar_type_fold)) }
        bindPopItemEvent(holder, contentView)
    }

    private fun bindPopItemEvent(holder: SimilarFavoritesHolder, contentView: View) {
        tabAllText = contentView.findViewById(R.id.tx_1)
        tabImageText = contentView.findViewById(R.id.tx_3)
        tabVideoText = contentView.findViewById(R.id.tx_2)
        // Selection codes are 0 for tabAllText, 1 for tabImageText and 2 for tabVideoText. The
        // listener runs before the label changes.
        tabAllText.setOnClickListener { selectedListener?.invoke(0);dismissPopup(holder);holder.similarType.text = "全部" }
        tabImageText.setOnClickListener { selectedListener?.invoke(1);dismissPopup(holder);holder.similarType.text = "图片" }
        tabVideoText.setOnClickListener {
            selectedListener?.invoke(2)
            dismissPopup(holder)
            holder.similarType.text = "视频"
        }
    }

    /**
     * Calls dismiss only when the popup is showing.
     */
    private fun dismissPopup(holder: SimilarFavoritesHolder) {
        popWindow.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Inside a StaggeredGridLayoutManager the cell spans the full width; other layouts leave the
     * params untouched.
     */
    private fun setFullSpanIfNeed(holder: SimilarFavoritesHolder) {
        if (holder.itemView.layoutParams != null) {
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = true
            }
        }
    }

    /**
     * Builds a new ItemAdapter and a horizontal layout manager on every bind, with one
     * FavoritesItemController per favorite. It is only called when the list is non-empty.
     */
    private fun populateFavorites(recyclerView: RecyclerView?) {
        val list: MutableList<FavoritesItemController> = mutableListOf()
        val adapter = ItemAdapter()
        recyclerView?.adapter = adapter
        val linearLayoutParam = LinearLayoutManager(recyclerView?.context)
        linearLayoutParam.orientation = RecyclerView.HORIZONTAL
        recyclerView?.layoutManager = linearLayoutParam
        favorites?.lists!!.forEach { it ->
            list.add(FavoritesItemController(it))
        }
        adapter.setItems(list as List<BaseItem<*>>)
        adapter.registerBinder(object : CementBinder<FavoritesViewHolder>(FavoritesViewHolder::class.java) {
            override fun onBind(viewHolder: FavoritesViewHolder): View = viewHolder.itemView

            // Opens FavoriteDetailActivity with the favorite's id and title under favoriteIdKey
            // and favoriteNameKey.
            override fun onClick(view: View, viewHolder: FavoritesViewHolder, position: Int, rawModel: BaseItem<*>) {
                val itemModel: FavoritesItemController = rawModel as FavoritesItemController
                val favoriteIdKey = itemModel.favorite!!.id
                val favoriteNameKey = itemModel.favorite!!.title
                val bundle = Bundle()
                bundle.putString("favoriteIdKey", favoriteIdKey)
                bundle.putString("favoriteNameKey", favoriteNameKey)
                ActivityUtils.startActivity(this, FavoriteDetailActivity::class.java, bundle)
            }
        })
    }

    fun setOnSelectedListener(listener: ((Int) -> Unit)?) {
        selectedListener = listener
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SimilarFavoritesHolder> {
        return SimilarHolderFactory
    }

    override fun getLayoutRes(): Int = R.layout.similar_favorites_container

    class SimilarFavoritesHolder constructor(itemView: View) : ItemViewHolder(itemView) {
        val contentIcon: ImageView = itemView.findViewById(R.id.similar_content_icon);
        val favoritesList: RecyclerView = itemView.findViewById(R.id.favorite_item_pool);
        val similarNum: TextView = itemView.findViewById(R.id.similar_num);
        val avatarFlag: ImageView = itemView.findViewById(R.id.avatar_flag);
        val arrowIcon: ImageView = itemView.findViewById(R.id.arrow_icon)
        val triggerLayout: LinearLayout = itemView.findViewById(R.id.trigger_layout)
        val similarType: TextView = itemView.findViewById(R.id.similar_type)
    }

    /**
     * A stateless singleton that creates holders for this cell type.
     */
    object SimilarHolderFactory : CementBinderRegistry.ViewHolderCreator<SimilarFavoritesHolder> {
        override fun create(view: View): SimilarFavoritesHolder {
            return SimilarFavoritesHolder(view)
        }

    }
}
