/*
 * Builds a group-creation screen where the user types a name, toggles public or private, and picks
 * a preset or uploaded avatar before submitting. Text edits and avatar clicks write into groupName
 * and avatarUrl, and each change calls updateConfirmButton, which wires the create action only
 * once both are non-empty. Avatar tiles are built in code as two rows, each tile pairing an image
 * with an overlay whose background marks the selection. A custom avatar is picked, cropped and
 * uploaded inside a coroutine, with ParserFactory pulling the URL out of the upload's JSON reply.
 * Submitting calls createGroup on IMApi, stores the returned group, broadcasts a group-added
 * change and finishes the activity.
 */
package com.zenmerex.im.view.fragment

import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.PictureCrop
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.GroupInfo
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer

import kotlinx.android.synthetic.main.fragment_lite_create_group.*
import kotlinx.coroutines.launch

import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils
import lib.common.util.UriUtil
import app.image2.ImageLoader as GlideApp
import app.network.Http as ServiceRegistry
import lib.core.base.pickMedia
import lib.core.base.upload.impl.JsonUploadParser
import lib.core.base.upload.parser.UploadJsonParser
import lib.core.base.upload.parser.UploadParser
import lib.core.base.upload.parser.UploadParserFactory
import lib.core.base.uploadImage
import com.zenmerex.im.GroupChatUtils
import app.navigation.viewModelScope
import app.toast.toast

import org.json.JSONObject

import app.util.ViewUtils

class LiteCreateGroupFragment : BaseTabOptionSimpleFragment() {

    /**
     * Mirrors the name input on every keystroke; it stays null until the user types.
     */
    var groupName: String? = null
    /**
     * Set either to a preset URL or to the URL returned by a custom upload; empty or null keeps
     * the confirm button inactive.
     */
    var avatarUrl: String? = null
    /**
     * Flipped by open_trigger and sent to createGroup as type 2 when true, 1 when false.
     */
    var isPublic = false

    // Overlay views that mark the selected avatar
    val avatarViews = mutableListOf<View>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_lite_create_group
    }

    fun onViewCreated(view: View) {

    }

    override fun initView(view: View?) {
        group_name_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                groupName = s.toString()
                updateConfirmButton()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Each tap flips the flag and swaps the icon, so the icon always matches the value that
        // will be submitted.
        open_trigger.setOnClickListener {
            isPublic = !isPublic
            open_trigger.setImageResource(if (isPublic) R.mipmap.icon_public_on else R.mipmap.icon_public_off)
        }
        populateAvatarRows(
            listOf(
                DimenHelper.getResourceUri(activity!!, R.mipmap.icon_group_avatar_add).toString(),
                "https://images.example/image/0F/2A/0F2A6BD5-1CEB-1259-0ADE-51D11F3F748A20210811_L.jpg",
                "https://images.example/image/8B/99/8B995A8E-AD1A-0CD2-9B90-CBDBDB031AC820210811_L.jpg",
                "https://images.example/image/2A/70/2A70A8D7-405E-BC52-03D0-AE67BE3C6D6720210811_L.jpg",
                "https://images.example/image/48/AA/48AAFC18-72AE-4F3B-B86C-322EECB4183A20210811_L.jpg",
                "https://images.example/image/4B/DA/4BDAE940-BE96-03EA-67A5-7B06BC815CA320210811_L.jpg",
                "https://images.example/image/95/42/95426860-A3F7-0152-71D9-FAA31C8670A620210811_L.jpg",
                "https://images.example/image/80/BE/80BE583E-0DE7-60D4-B590-6DB2ACA17B1320210811_L.jpg",
            )
        )
        updateConfirmButton()
    }

    /**
     * The first four entries form the top row and the rest form the second row; with the nine
     * entries from initView that is four and five.
     */
    fun populateAvatarRows(totalUrls: List<String>) {
        addAvatarRow(totalUrls.take(4), avatar_container)
        addAvatarRow(totalUrls.drop(4), avatar_container)
    }

    fun addAvatarRow(urls: List<String>, container: LinearLayout) {
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        urls.forEach { url ->
            addAvatarItem(url, row)
        }

        container.addView(row, LinearLayout.LayoutParams(-1, -2).apply {
            topMargin = DimenHelper.getDimensionPixelSize(this@LiteCreateGroupFragment, R.dimen.dp_20)
            bottomMargin = DimenHelper.getDimensionPixelSize(this@LiteCreateGroupFragment, R.dimen.dp_10)
        })
    }

    /**
     * Each tile is a RelativeLayout with the image as child 0 and the selection overlay as child
     * 1; AvatarSelectListener relies on this order.
     */
    fun addAvatarItem(url: String, group: LinearLayout) {
        val avatar = ImageView(activity)
        val selectImg = View(activity)
        avatarViews.add(selectImg)
        GlideApp.with(avatar).load(url).into(avatar)
        val item = RelativeLayout(activity)
        item.addView(avatar, -1, -1)
        item.addView(selectImg, -1, -1)

        val params = LinearLayout.LayoutParams(
            DimenHelper.getDimensionPixelSize(this, R.dimen.dp_70),
            DimenHelper.getDimensionPixelSize(this, R.dimen.dp_70)
        )

        // Space left for the gaps between four avatars in a row
        val sumWidth = DimensionUtils.getScreenWidth() - root_view.paddingLeft - root_view.paddingRight - 4 * params.width
        // childCount is read before this item is added, so a row gets the margin on each item
        // added while it holds fewer or more than four children.
        if (group.childCount != 4) {
            // Splits the leftover width over three gaps; for example, 180 px left over gives a
            // right margin of 60 px.
            params.rightMargin = (1F * sumWidth / 3).toInt()
        }
        group.addView(item, params)

        ViewUtils.setRoundCorner(item, DimenHelper.getDimensionPixelSize(this, R.dimen.dp_35))

        // The local resource entry lets the user pick a custom avatar
        if (url.contains("android.resource")) {
            avatar.setOnClickListener(AvatarSelectListener(CustomAvatarViewClick()))
        } else {
            avatar.setOnClickListener(AvatarSelectListener(AvatarUrlClickListener(url)))
        }
    }

    override fun onDestroyView() {
        // Drops the overlays of the destroyed view so a later initView does not add its new tiles
        // next to stale ones.
        avatarViews.clear()
        super.onDestroyView()
    }

    /**
     * Clears every overlay to a transparent background, runs the wrapped action, then highlights
     * the clicked tile's overlay through its parent's child at index 1.
     */
    inner class AvatarSelectListener(var real: View.OnClickListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            avatarViews.forEach { it.setBackgroundColor(0) }
            real.onClick(v)
            (v?.parent as ViewGroup).getChildAt(1).background = DimensionUtils.getDrawable(R.drawable.bg_group_avatar_selected)
        }
    }

    inner class AvatarUrlClickListener(val url: String) : View.OnClickListener {

        override fun onClick(view: View?) {
            avatarUrl = url
            updateConfirmButton()
        }
    }

    inner class CustomAvatarViewClick : View.OnClickListener {
        override fun onClick(view: View?) {
            // If picking yields no path, the coroutine returns early and avatarUrl keeps its
            // previous value.
            viewModel.viewModelScope.launch {
                val mediaPath = pickMedia()?.realPath ?: return@launch
                val path: String = UriUtil.getPath(activity, PictureCrop.crop(Uri.parse(mediaPath)))
                // Shows the cropped local image in the tapped tile before the upload finishes.
                GlideApp.with(view!!).load(path).into(view as ImageView)
                GroupChatUtils.showLoading(this@LiteCreateGroupFragment)
                // Receives whatever JsonUrlParser extracts, so a reply without data.url leaves
                // avatarUrl empty and the button inactive.
                avatarUrl = uploadImage(path, ParserFactory())
                GroupChatUtils.hideLoading(this@LiteCreateGroupFragment)
                updateConfirmButton()
            }

        }
    }

    /**
     * Called after every change to name or avatar; the inactive branch installs an empty listener
     * so a previously set create action no longer runs.
     */
    fun updateConfirmButton() {
        if (groupName.isNullOrEmpty() || avatarUrl.isNullOrEmpty()) {
            create_group_confirm_btn.setBackgroundColor(DimensionUtils.getColor(R.color.color_fff6f6f6))
            create_group_confirm_btn.setTextColor(DimensionUtils.getColor(R.color.color_999999))
            create_group_confirm_btn.setOnClickListener { }
        } else {
            create_group_confirm_btn.background = DimensionUtils.getDrawable(R.drawable.bg_ffd600_rectangle)
            create_group_confirm_btn.setTextColor(DimensionUtils.getColor(R.color.color_333333))
            // A fresh listener is built on each call; it reads the fields when tapped, not when
            // built.
            val clickListener = CreateBtnClickListener()
            ViewUtils.setOnClick(create_group_confirm_btn) { clickListener.onClick(it) }
        }
    }

    inner class CreateBtnClickListener  : View.OnClickListener {

        override fun onClick(view: View?) {
            // Sends the title and avatar_url as a map; a missing value is sent as an empty string.
            viewModel.viewModelScope.launch {
                val map = mutableMapOf<String, String>()
                map["title"] = groupName ?: ""
                map["avatar_url"] = avatarUrl ?: ""
                val model = ServiceRegistry.createService(IMApi::class.java).createGroup("", if (isPublic) 2 else 1, map)
                // Only ec equal to 0 continues; any other value leaves the screen as it is with no
                // message.
                if (model.ec == 0) {
                    val info = model.data as GroupInfo?
                    GroupChatUtils.setGroup(this@LiteCreateGroupFragment, info?.group)
                    toast("创建成功!")
                    // Notifies listeners of an added group, using the stored group's group_id, or
                    // an empty id when none was stored.
                    loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.ADD, IMGroupChange.Element.GROUP, MGCEntity(GroupChatUtils.getGroup(this@LiteCreateGroupFragment)?.group_id ?: "").apply {
                        groupDetail = GroupChatUtils.getGroup(this@LiteCreateGroupFragment)
                    })
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Supplies uploadImage with a JSON parser that delegates URL extraction to JsonUrlParser.
     */
    class ParserFactory : UploadParserFactory {
        override fun createParser(): UploadParser {
            return JsonUploadParser(JsonUrlParser())
        }
    }

    class JsonUrlParser : UploadJsonParser {
        /**
         * Returns data.url when both keys exist and an empty string otherwise; a data value that
         * is not an object makes getJSONObject throw.
         */
        override fun parseUrl(jsonObject: JSONObject): String {
            return if (jsonObject.has("data")) {
                val data = jsonObject.getJSONObject("data")
                if (data.has("url")) {
                    return data.getString("url")
                }
                ""
            } else ""
        }
    }
}
