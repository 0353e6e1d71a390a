/*
 * Collects picked media, descriptions, topics and a target favorite folder, then hands an upload
 * off and closes the screen. onCreate reads the intent, keys the remembered-favorite store by the
 * current user id, builds three RecyclerViews (selected media plus an add tile, selected topics,
 * recommended topics) and loads recommended topics, preset topic details and the favorite choice
 * from MMKV or the network. Media changes from the album picker, cover screen or activity results
 * all go through handleAddOrUpdateSelectedMedias, which rebuilds the media row and recomputes
 * which description fields and the sync checkbox show. Topics move between the recommended and
 * selected adapters through addTopic and removeTopic, which enforce the six-topic cap, unique ids
 * and at most one exclusive topic. publish reads this shared state, validates it, builds the
 * parameter map and starts the upload before finishing.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FfmpegInitializer
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.toast.ToastUtils
import app.util.TextStyles.Companion as TypefaceUtils
import app.util.ResourceUtils as UIUtils
import com.galravan.mmutil.AppConfig
import com.galravan.mmutil.Constant
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.dialog.MeteorSelectFDialogFragment
import com.example.collection.view.fragment.dialog.TopicSelectorDialogFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import app.navigation.ActivityUtils
import com.zenmerex.account.view.fragment.MeteorPromptDialogFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseToolbarActivity
import app.account.binding.requireBindPhone
import app.network.Http as NetworkManager
import app.analytics.GrowingIoHelper as GrowingTracker
import app.upload.ContentPostHelper as UploadManager
import unnamed.setOnDebouncedClickListener as click
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.publish.view.model.AddMediaItemModel
import com.zenmerex.publish.view.model.SelectedMediaItemModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.collection.IOnTopicDialogClickListener
import com.zenmerex.router.collection.SelTopicInfo
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.content.IPublishMedias
import com.zenmerex.router.loadServer
import app.dynamic.scoreitem.TopicRecommendAdapter as RecommendTopicItemModel
import app.dynamic.scoreitem.TopicAdapter as SelectedTopicItemModel
import app.recycler.BaseItem as CementModel
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.recycler.binder.CementBinder as OnClickEventHook
import app.toolbar.CustomToolbar as SimpleToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.meteor_activity_contribution_publish.*
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope as mainScope
import java.util.ArrayList
import org.json.JSONObject

/**
 * Implements the topic-dialog callback so a topic picked in TopicSelectorDialogFragment passes the
 * same addTopic checks, and the prompt dismiss callback so the back-confirm dialog can close the
 * screen.
 */
class PublishContentActivity : BaseToolbarActivity(),
    IOnTopicDialogClickListener,
    MeteorPromptDialogFragment.DismissListener {

    /**
     * Called when the prompt from showCancelDialog closes; only a non-cancel dismissal finishes
     * the activity, so choosing cancel keeps the draft open.
     */
    override fun onDismiss(isCancel: Boolean) {
        if (isCancel.not()) {
            finish()
        }
    }

    /**
     * Guards publish against running twice; the only assignment sets it to true just before the
     * upload starts, and publish finishes the activity right after.
     */
    private var isSubmitting: Boolean = false

    /**
     * 收藏夹Id 收藏夹名称 是否隐私
     */
    var favoriteId: String? = null
    /**
     * Filled from the intent, from MMKV or from the favorites API; publish refuses to run while
     * favoriteId is empty.
     */
    var favoriteName: String? = ""
    /**
     * When true, updateSyncDynamicVisibility hides the sync checkbox and the dynamic description
     * and forces syncDynamic to 0, whatever the media count.
     */
    var favoritePrivate: Boolean? = false
    /**
     * Selected media shared by the media adapter, preview, cover screen and upload; selectMedias
     * refills this same instance, while activity results replace it.
     */
    var mMedias: ArrayList<LocalMedia>? = null

    //media detail
    var mWidth = 0
    /**
     * Width and height start from a single selected media and are overwritten by the cover
     * callback; both are sent as upload parameters.
     */
    var mHeight = 0
    /**
     * Duration of a single selected media divided by 1000, sent as the duration parameter; stays 0
     * when no single media set it.
     */
    private var mDuration = 0L
    /**
     * Set by updateVideoInfo from a single selected media's mime type; it decides the cover check,
     * content_type and which upload call publish uses.
     */
    private var isVideo = false

    //封面
    var mMeteorMedia: LocalMedia? = null

    /**
     * Request code for the favorites selector result, handled in onActivityResult through
     * setFavoritesInfo.
     */
    private val requestCode = 10001
    /**
     * MMKV key for the remembered favorite; loadUserUid appends the current uid so each account
     * keeps its own choice, so it must run before anything reads or writes this key.
     */
    private var mFavoritesKey = "select_favorites"
    /**
     * Title matched against the user's favorites in loadLatelyFavorites to pick a fallback when
     * none is flagged as last pushed.
     */
    private val mDefaultFavoritesName = "默认收藏夹"
    /**
     * Topic ids passed in the intent; when non-empty, initFavoriteBooth fetches their detail and
     * adds the result as a selected topic.
     */
    private var mSelectedTopicIds: String? = ""

    /**
     * Comma-joined ids of the selected topics, rebuilt by updateTopicIds before the topic dialog
     * opens and before publish reads it.
     */
    @Volatile
    var mTopicIds = ""

    /**
     * Recommended topics shown in a wrapping flexbox; models move between this adapter and
     * mTopicAdapter as topics are picked and removed.
     */
    var mRecommendAdapter: SimpleCementAdapter? = null
    /**
     * Chosen topics; addTopic stops inserting once six models are present.
     */
    private var mTopicAdapter: SimpleCementAdapter? = null
    /**
     * Recommended topic models collected by fetchRecommendTopics before being pushed into
     * mRecommendAdapter.
     */
    var mTopicModels = mutableListOf<RecommendTopicItemModel>()
    /**
     * 1 while private_radiobutton is checked, otherwise 0; sent as the original parameter.
     */
    var isPrivate = 0
    /**
     * 1 when the media should also be posted as a dynamic; set by the checkbox and by
     * updateSyncDynamicVisibility, and when it is 1 publish requires at least six characters of
     * dynamic text.
     */
    var syncDynamic = 0

    //已选话题中是否已有独占话题
    private var hasExclusiveTopic = false

    /**
     * Shared by both description fields, so an edit in either writes its own length to both
     * counters; e.g. typing 12 characters in one shows 12 under both.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                val content = it.toString()
                val num = content.length
                tv_input_num.text = getString(R.string.meteor_content_hint_num, num)
                tv_dynamic_input_num.text = getString(R.string.meteor_content_hint_num, num)
                // Warns on every change while the text is 500 characters or longer; the text
                // itself is not cut here.
                if (it.length >= 500) {
                    ToastUtils.showToastCatching(
                        UIUtils.getFormatString(R.string.meteor_comment_length_hit, 500)
                    )
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
    /**
     * Holds one SelectedMediaItemModel per shown media plus at most one AddMediaItemModel tile,
     * kept in step with mMedias by handleAddOrUpdateSelectedMedias.
     */
    private val mMediaAdapter: SimpleCementAdapter = SimpleCementAdapter()

    fun trackPageShow() {
        GrowingTracker.track("page_show", mapOf(Pair("page_name", "content_publish_page")))
    }

    /**
     * Must run before initFavoriteBooth, which relies on favoriteId, favoriteName and
     * mSelectedTopicIds; getBooleanExtra yields false when the privacy extra is absent.
     */
    fun readIntentExtras() {
        mMedias = intent.getParcelableArrayListExtra("resource_list")
        this.favoriteId = intent.getStringExtra("favoriteIdKey")
        this.favoriteName = intent.getStringExtra("favoriteIdNAME")
        this.favoritePrivate = intent.getBooleanExtra("favoriteIsPrivate", false)
        mSelectedTopicIds = intent?.getStringExtra("selected_topic_id_list")
        intent?.getStringExtra("selected_topic_name_list")
    }

    /**
     * Order matters: extras and the uid-suffixed key come first, setContentView must precede every
     * synthetic view access, and updateVideoInfo fills the single-media details after the media
     * row is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        readIntentExtras()
        loadUserUid()
        setContentView(getLayoutId())
        initAddedTopicList()
        initRecommendTopics()
        initFavoriteBooth()
        bindDescWatchers()
        trackPageShow()
        initSelectedMedias()
        bindListeners()
        updateVideoInfo()
    }

    /**
     * The favorites request only updates id and label; 1010, the cover screen launched by
     * openCoverSelector, and 1108 both hand back a new resource_list that replaces mMedias and
     * rebuilds the media row. A null data intent sets mMedias to null, which makes the rebuild do
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setFavoritesInfo(data)
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            mMedias = data?.getParcelableArrayListExtra("resource_list")
            handleAddOrUpdateSelectedMedias()
        } else if (requestCode == 1108 && resultCode == Activity.RESULT_OK) {
            mMedias = data?.getParcelableArrayListExtra("resource_list")
            handleAddOrUpdateSelectedMedias()
        }
    }

    /**
     * Back is swallowed and routed to the cancel prompt; leaving then depends on onDismiss.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only a single-item selection updates these fields; with several items the earlier values
     * stay. Duration uses integer division, so 15300 becomes 15.
     */
    private fun updateVideoInfo() {
        mMedias?.run {
            if (size == 1) {
                val media = this[0]
                isVideo = PictureMimeType.isHasVideo(media.mimeType)
                mWidth = media.width
                mHeight = media.height
                mDuration = media.duration / 1000
            }
        }
    }

    /**
     * Appends the current user's uid to mFavoritesKey, e.g. select_favorites with uid 42 becomes
     * select_favorites42; with no user or an empty uid the key stays unsuffixed.
     */
    fun loadUserUid() {
        loadServer(IAccount::class.java).fetchCurUser()?.value?.run {
            if (uid?.isEmpty() == false) {
                mFavoritesKey += uid
            }
        }
    }

    fun getLayoutId(): Int = R.layout.meteor_activity_contribution_publish

    /**
     * Topics picked in the topic dialog go through addTopic, so duplicates, exclusivity and the
     * cap still apply; topicForm is not used.
     */
    override fun onTopicDialogClick(topicForm: Int, topic: SelTopicInfo?) {
        addTopic(topic)
    }

    /**
     * Builds the toolbar with a back icon that shows the cancel prompt and an inflated right-hand
     * text button that publishes after the bound-phone check.
     */
    override fun getToolbarConfig(): ToolbarConfig =
        SimpleToolbarConfig(backIconRes = R.mipmap.back_gray_icon, title = "", renderer = {
            val titleTv = it.findViewById<TextView>(R.id.toolbar_title_tv)
            val backTv = it.findViewById<ImageView>(R.id.toolbar_back_btn)

            titleTv.apply {
                setTextColor(ContextCompat.getColor(this@PublishContentActivity, R.color.color_333333))
                TypefaceUtils.applyMediumTypeface(this)
            }

            val rightTv =
                LayoutInflater.from(this).inflate(R.layout.meteor_content_toolbar_right_publish, it, true)
                    .findViewById<TextView>(R.id.tv_toolbar_right)
            rightTv.text = UIUtils.getString(R.string.meteor_update)
            TypefaceUtils.applyMediumTypeface(rightTv)
            rightTv.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            rightTv.click {
                // The isSubmitting check inside publish still applies to repeated taps that get
                // through the tap debounce and the bound-phone gate.
                requireBindPhone(this) {
                    mainScope.launch {
                        publish()
                    }
                }
            }
            backTv.setOnClickListener {
                showCancelDialog()
            }
        })

    fun bindDescWatchers() {
        input_desc_et.addTextChangedListener(textWatcher)
        input_dynamic_desc_et.addTextChangedListener(textWatcher)
    }

    /**
     * The first rebuild here fills the row from the intent's media and adds the add tile; the
     * click hooks are attached right after.
     */
    fun initSelectedMedias() {
        val manager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_select_medias.layoutManager = manager
        rv_select_medias.adapter = mMediaAdapter
        handleAddOrUpdateSelectedMedias()
        bindMediaClicks()
    }

    /**
     * Three hooks: tapping a selected item's cover opens the cover screen, tapping elsewhere on
     * the item opens the preview with the tapped position, and tapping the add tile opens the
     * album picker.
     */
    fun bindMediaClicks() {
        mMediaAdapter.addEventHook(object : OnClickEventHook<SelectedMediaItemModel.ViewHolder>(SelectedMediaItemModel.ViewHolder::class.java) {
            override fun onBind(viewHolder: SelectedMediaItemModel.ViewHolder): View = viewHolder.getCoverView()

            override fun onClick(view: View, viewHolder: SelectedMediaItemModel.ViewHolder, type: Int, model: CementModel<*>) {
                openCoverSelector(this@PublishContentActivity, mMedias)
            }
        })

        mMediaAdapter.addEventHook(object : OnClickEventHook<SelectedMediaItemModel.ViewHolder>(SelectedMediaItemModel.ViewHolder::class.java) {
            override fun onBind(viewHolder: SelectedMediaItemModel.ViewHolder): View = viewHolder.itemView

            override fun onClick(view: View, viewHolder: SelectedMediaItemModel.ViewHolder, type: Int, model: CementModel<*>) {
                mMedias?.run {
                    PublishPreviewActivity.startPreview(this@PublishContentActivity, type, this)
                }
            }
        })

        mMediaAdapter.addEventHook(object : OnClickEventHook<AddMediaItemModel.ViewHolder>(AddMediaItemModel.ViewHolder::class.java) {
            override fun onBind(viewHolder: AddMediaItemModel.ViewHolder): View = viewHolder.itemView

            override fun onClick(view: View, viewHolder: AddMediaItemModel.ViewHolder, type: Int, model: CementModel<*>) {
                selectMedias()
            }
        })
    }


    /**
     * Runs only when a media list already exists; the picker opens with the current list
     * preselected and the configured limit. A null or empty result keeps the current selection;
     * otherwise the same list instance is refilled and the single-media details and media row are
     * refreshed.
     */
    private fun selectMedias() {
        mainScope.launch {
            val list = mMedias ?: return@launch
            val title = UIUtils.getString(R.string.meteor_next)
            val limit = AppConfig.uploadContentPictureCount
            val option = PhotoAlbumOptionInfo(
                isMultipleMode = true,
                maxSelectCount = limit,
                selectedResList = list, rightActionStr = title
            )
            val newSelectedList = Album.selectAwait(option)
            if (newSelectedList.isNullOrEmpty() != true) {
                mMedias?.clear()
                mMedias?.addAll(newSelectedList as MutableList<LocalMedia>)
                updateVideoInfo()
                handleAddOrUpdateSelectedMedias()
            }
        }
    }

    /**
     * Counts every adapter model, including the add tile, so one image plus the tile passes 2 to
     * updateSyncDynamicVisibility.
     */
    private fun updateMediaCount() {
        mMediaAdapter.models?.run {
            updateSyncDynamicVisibility(size)
        }
    }

    /**
     * A private favorite hides the sync option. Otherwise it shows only for more than one item,
     * and the dynamic description follows the checkbox; e.g. size 3 with the box checked shows the
     * field and sets syncDynamic to 1, while size 1 hides everything and sets 0.
     */
    fun updateSyncDynamicVisibility(size: Int) {
        if (favoritePrivate == true) {
            syncDynamic = 0
            cb_sync_dynamic.visibility = View.GONE
            input_dynamic_desc_et.visibility = View.GONE
            tv_dynamic_input_num.visibility = View.GONE
        } else {
            if (size > 1) {
                cb_sync_dynamic.visibility = View.VISIBLE
                val visible = if (cb_sync_dynamic.isChecked) View.VISIBLE else View.GONE
                syncDynamic = if (cb_sync_dynamic.isChecked) 1 else 0
                input_dynamic_desc_et.visibility = visible
                tv_dynamic_input_num.visibility = visible
            } else {
                syncDynamic = 0
                cb_sync_dynamic.visibility = View.GONE
                input_dynamic_desc_et.visibility = View.GONE
                tv_dynamic_input_num.visibility = View.GONE
            }
        }
    }

    /**
     * Lays the selected topics out horizontally using the application context, then attaches the
     * tap-to-remove hook.
     */
    fun initAddedTopicList() {
        val manager = LinearLayoutManager(AdjectiveInitiator.application).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mTopicAdapter = SimpleCementAdapter()
        rv_add_topic.layoutManager = manager
        rv_add_topic.adapter = mTopicAdapter
        bindTopicClicks()
    }

    /**
     * Recommended topics wrap in a flexbox with a fixed left gap from LeftSpaceDecoration; loading
     * and the tap hook are set up right after the adapter.
     */
    fun initRecommendTopics() {
        val flexboxLayoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = 0
            flexWrap = 1
            justifyContent = 0
        }
        mRecommendAdapter = SimpleCementAdapter()
        rv_recommend_topic.layoutManager = flexboxLayoutManager
        rv_recommend_topic.adapter = mRecommendAdapter
        rv_recommend_topic.addItemDecoration(LeftSpaceDecoration(UIUtils.getDimension(R.dimen.dp_10)))
        fetchRecommendTopics()
        bindRecommendClicks()
    }

    /**
     * A tap on a recommended topic tries to move it to the selected list, passing the tapped
     * position along.
     */
    fun bindRecommendClicks() {
        mRecommendAdapter?.addEventHook(object : OnClickEventHook<RecommendTopicItemModel.TopicRecommendHolder>(RecommendTopicItemModel.TopicRecommendHolder::class.java) {
            override fun onBind(viewHolder: RecommendTopicItemModel.TopicRecommendHolder): View = viewHolder.itemView

            override fun onClick(view: View, viewHolder: RecommendTopicItemModel.TopicRecommendHolder, type: Int, model: CementModel<*>) {
                toggleRecommendTopic(model, type)
            }

        })
    }

    /**
     * Handles only recommended-topic models. If the tapped topic and an already selected one are
     * both exclusive it shows the exclusive toast; otherwise it records the tapped position and
     * calls addTopic. A successful add removes the model from the recommendations; a failed add
     * with six or more selected shows the maximum-topics toast, while duplicate or exclusive
     * refusals rely on addTopic's own toast.
     */
    private fun toggleRecommendTopic(model: CementModel<*>, pos: Int) {
        if (model !is RecommendTopicItemModel) return
        (mTopicAdapter?.let { adapter ->
            var isContains = false
            adapter.dataList?.forEach { item ->
                if (item is SelectedTopicItemModel && item.selTopic?.mTopic?.exclusive == true) {
                    isContains = true
                }
            }
            isContains
        } ?: false).run {
            if (!(model.selTopic?.mTopic?.exclusive == true && this)) {
                // recommendIndex lets maybeAddToRecommend return this topic to the recommendations
                // when it is later removed.
                model.selTopic.recommendIndex = pos
                if (addTopic(model.selTopic))
                    mRecommendAdapter?.removeModel(model)
                else {
                    mTopicAdapter?.run {
                        // addTopic inserts only while five or fewer models exist, so six means the
                        // cap caused the refusal.
                        if (this.dataList.size >= 6) {
                            ToastUtils.showToastCatching(UIUtils.getString(R.string.meteor_maximum_topics_hint))
                        }
                    }
                }
            } else {
                ToastUtils.showToastNoGravity(UIUtils.getString(R.string.meteor_exclusive_topic))
            }
        }

    }

    /**
     * A favorite preset by both the name and id extras is shown fixed and disabled so it cannot be
     * changed; otherwise the last used or default favorite is loaded. Preset topic ids are fetched
     * in either case.
     */
    fun initFavoriteBooth() {
        val favoriteIdName = intent.getStringExtra("favoriteIdNAME")
        val favoriteIdKey = intent.getStringExtra("favoriteIdKey")
        if (!favoriteIdName.isNullOrEmpty() && !favoriteIdKey.isNullOrEmpty()) {
            collection_booth_tv.text = favoriteName
            val drawableLeft: Drawable = UIUtils.getDrawable(R.mipmap.meteor_select_favorite_icon)
            // setCompoundDrawables needs explicit bounds, set here to the drawable's minimum size.
            drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            collection_booth_tv.setCompoundDrawables(drawableLeft, null, null, null)
            collection_booth_tv.isClickable = false
            collection_booth_tv.isEnabled = false
        } else {
            loadLatelyFavorites()
        }
        val topicIds = mSelectedTopicIds
        if (topicIds != null && topicIds.isNotEmpty()) {
            fetchTopicDetail(topicIds)
        }
    }

    /**
     * On ec 0 each returned topic becomes a recommended model flagged true and the whole collected
     * list replaces the adapter content; any other code leaves the adapter unchanged.
     */
    fun fetchRecommendTopics() {
        mainScope.launch {
            val result = NetworkManager.create(Topic2Api::class.java).recommendTopics()
            if (result.ec == 0) {
                result.data?.run {
                    lists?.forEach { topic: TopicInfo ->
                        val sele = SelTopicInfo(true, topic)
                        mTopicModels.add(RecommendTopicItemModel(sele))
                    }
                }
                mRecommendAdapter?.replaceAllModels(mTopicModels)
            }
        }
    }

    /**
     * Sends the given id string under Constant.TOPIC_ID and, on ec 0, adds the single returned
     * topic through addTopic with the flag false.
     */
    fun fetchTopicDetail(topicIds: String) {
        mainScope.launch {
            NetworkManager.create(TopicApi::class.java).run {
                val params = mutableMapOf<String, String>()
                params[Constant.TOPIC_ID] = topicIds
                fetchTopicDetails(params)
            }.run {
                if (ec == 0) {
                    data?.run {
                        topic?.let { topic ->
                            val info = SelTopicInfo(false, topic)
                            addTopic(info)
                        }
                    }
                }
            }
        }
    }

    fun bindTopicClicks() {
        mTopicAdapter?.addEventHook(object : OnClickEventHook<SelectedTopicItemModel.TopicHolder>(SelectedTopicItemModel.TopicHolder::class.java) {
            override fun onBind(viewHolder: SelectedTopicItemModel.TopicHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: SelectedTopicItemModel.TopicHolder,
                position: Int,
                model: CementModel<*>
            ) {
                removeTopic(model)
            }

        })
    }

    /**
     * Removal frees a slot and, for topics that came from the recommendations, puts them back
     * there.
     */
    private fun removeTopic(model: CementModel<*>) {
        if (model is SelectedTopicItemModel) {
            mTopicAdapter?.run {
                removeModel(model)
                maybeAddToRecommend(model)
            }
        }
    }

    /**
     * Only topics whose recommendIndex is set and not negative return, and they go to the top of
     * the list rather than their old position.
     */
    fun maybeAddToRecommend(model: CementModel<*>) {
        if (model is SelectedTopicItemModel) {
            mRecommendAdapter?.run {
                val recommendIndex = model.selTopic?.recommendIndex
                if (recommendIndex != null && recommendIndex >= 0) {
                    insertModel(0, RecommendTopicItemModel(model.selTopic))
                }
            }
        }
    }

    /**
     * Returns true only when the topic was inserted; a null topic or adapter gives false. It
     * refuses a second exclusive topic and a topic whose id is already selected, each with a
     * toast, and refuses without a toast once six models are present.
     */
    private fun addTopic(topic: SelTopicInfo?): Boolean {
        var topicAdded = false
        topic?.run {
            mTopicAdapter?.run {
                // New topics go before the last model once there are two or more, else at index 0;
                // e.g. with 3 selected it inserts at index 2.
                val pos = if (this.dataList.size > 1) (this.dataList.size - 1) else 0
                // Recomputed from the current models on every call, so removals are taken into
                // account.
                hasExclusiveTopic = models?.firstOrNull { (it is SelectedTopicItemModel && it.selTopic?.mTopic?.exclusive == true) } != null
                if (topic?.mTopic?.exclusive == true && hasExclusiveTopic) {
                    ToastUtils.showToastNoGravity(UIUtils.getString(R.string.meteor_exclusive_topic))
                    return false
                }
                models?.forEach { adpModel ->
                    if (adpModel is SelectedTopicItemModel) {
                        // Duplicates are judged by topic id alone.
                        if (adpModel.selTopic?.mTopic?.id == topic.mTopic?.id) {
                            ToastUtils.showToastCatching(UIUtils.getString(R.string.meteor_repeat_topic))
                            return false
                        }
                    }
                }

                // Inserts while five or fewer models exist, giving at most six selected topics.
                if (models.size <= 5) {
                    insertModel(pos, SelectedTopicItemModel(topic))
                    rv_add_topic.scrollToPosition(0)
                    topicAdded = true
                }
            }
        }
        return topicAdded
    }

    /**
     * Wires the sync checkbox, the privacy radio button, the topic dialog button and the favorite
     * booth.
     */
    fun bindListeners() {
        // With one media the dynamic field stays hidden even when checked, matching
        // updateSyncDynamicVisibility; with more it follows isChecked.
        cb_sync_dynamic.setOnCheckedChangeListener { buttonView, isChecked ->
            syncDynamic = if (isChecked)
                1
            else
                0
            mMedias?.apply {
                if (size == 1) {
                    input_dynamic_desc_et.visibility = View.GONE
                    tv_dynamic_input_num.visibility = View.GONE
                } else {
                    if (isChecked) {
                        input_dynamic_desc_et.visibility = View.VISIBLE
                        tv_dynamic_input_num.visibility = View.VISIBLE
                    } else {
                        input_dynamic_desc_et.visibility = View.GONE
                        tv_dynamic_input_num.visibility = View.GONE
                    }
                }
            }
        }

        private_radiobutton.setOnCheckedChangeListener { buttonView, isChecked ->
            isPrivate = if (isChecked) {
                1
            } else {
                0
            }
        }

        // Topic ids are refreshed first so the dialog receives the current selection.
        tv_collection_topic.setOnClickListener {
            updateTopicIds()
            TopicSelectorDialogFragment.show(this, mTopicIds, "TopicSelectorDialogFragment")
        }

        collection_booth_tv.setOnClickListener {
            openFavoritesSelector()
        }

    }

    /**
     * Each non-null callback value updates its field; the choice is stored in MMKV under the
     * per-user key only when both id and name are non-empty, so loadLatelyFavorites can restore it
     * later. Privacy may have changed, so the sync option is recomputed.
     */
    private fun openFavoritesSelector() {
        MeteorSelectFDialogFragment.showInActivity(this, favoriteId) { result, name, isPrivate ->
            result?.run {
                favoriteId = result
            }
            name?.run {
                collection_booth_tv.text = name
            }
            isPrivate?.run {
                favoritePrivate = isPrivate
            }
            if (!result.isNullOrEmpty() && !name.isNullOrEmpty()) {
                MMKV.defaultMMKV()
                    .encode(mFavoritesKey, SelectFavoritesInfo(result, name, isPrivate))
            }
            updateMediaCount()
        }
    }

    /**
     * Passes the current media list to the IPublishMedias service in a coroutine; nothing is sent
     * when the list is null.
     */
    fun postPublishMediasInfo() {
        mainScope.launch {
            loadServer(IPublishMedias::class.java).publishMedias(mMedias ?: return@launch)
        }
    }

    /**
     * Checks, in order: media present, not already submitting, a cover ready for video, a favorite
     * chosen, and at least six characters of dynamic text when syncing. Each failure returns with
     * isSubmitting still false, showing a toast for the last three, so the user can retry.
     */
    private fun publish() {
        if (mMedias.isNullOrEmpty()) {
            return
        }
        if (isSubmitting) return
        updateTopicIds()
        if (isVideo) {
            if (mMeteorMedia == null) {
                ToastUtils.showToastCatching("封面获取中，请稍后")
                return
            }
        }
        if (favoriteId.isNullOrEmpty()) {
            ToastUtils.showToastCatching("请选择收藏夹")
            return
        }

        // The main description is read only when shown, which setDescVisibility does for zero or
        // one item; a hidden dynamic field falls back to it, e.g. one image with text abc sends
        // abc as description.
        val content = if (input_desc_et.visibility == View.VISIBLE) {
            input_desc_et.text.trim().toString()
        } else ""
        val dynamicContent = if (input_dynamic_desc_et.visibility == View.VISIBLE) {
            input_dynamic_desc_et.text.trim().toString()
        } else content
        if (syncDynamic == 1 && dynamicContent.length < 6) {
            ToastUtils.showToastCatching("请填写6字以上的文案");
            return
        }
        // Set before any upload starts so a later tap that gets this far returns early.
        isSubmitting = true
        // length carries the size property of the first media only.
        val count = mMedias!![0].size
        val params = mapOf(
            Pair("original", isPrivate.toString()),
            Pair("content_type", if (isVideo) 2.toString() else 1.toString()),
            Pair("description", dynamicContent),
            Pair("duration", mDuration.toString()),
            Pair("width", mWidth.toString()),
            Pair("height", mHeight.toString()),
            Pair("collection_id", favoriteId ?: ""),
            Pair("topic_ids", mTopicIds),
            Pair("publish_type", 1.toString()),
            Pair("is_sync_dynamic", syncDynamic.toString()),
            Pair("length", count.toString())
        )
        // For video the chosen cover and the first media go to the cover upload; otherwise every
        // media goes to the batch upload. Both receive the same parameter map.
        postPublishMediasInfo()
        if (isVideo) {
            mMeteorMedia?.let {
                UploadManager.uploadVideoWithCover(
                    params,
                    it,
                    mMedias!![0]
                )
            }
        } else {
            UploadManager.uploadServerTasks(params, mMedias!!)
        }
        KeyboardUtils.hideKeyboard(this)
        ToastUtils.showToastCatching(UIUtils.getString(R.string.meteor_uploading))
        GrowingTracker.trackEventJson(
            "click_upload_finish_button",
            JSONObject(mapOf("channel" to "3"))
        )
        finish()
    }

    /**
     * Only id and label change; favoritePrivate, the sync option and the stored MMKV choice are
     * left as they were.
     */
    fun setFavoritesInfo(data: Intent?) {
        val result = data?.getStringExtra("selectFavoritesFragment_set_result_id")
        val name = data?.getStringExtra("selectFavoritesFragment_set_result_title")
        //更新ID
        favoriteId = result
        //更新名称
        collection_booth_tv.text = name

        ActivityUtils.logObject("----setFavoritesInfo----$mFavoritesKey")

    }

    /**
     * Joins selected topic ids with commas, e.g. ids 12 and 34 give 12,34; no selected topics give
     * an empty string, and a missing adapter keeps the previous value.
     */
    private fun updateTopicIds() {
        mTopicIds = mTopicAdapter?.models?.mapNotNull {
            if (it is SelectedTopicItemModel)
                it
            else
                null
        }?.joinToString(",") {
            it.selTopic?.mTopic?.id.toString()
        }.also {
            ActivityUtils.logObject("getTopicId---$it")
        } ?: mTopicIds
    }

    /**
     * The tag and strings only shape the dialog; the outcome arrives through onDismiss.
     */
    private fun showCancelDialog() {
        MeteorPromptDialogFragment.showFromActivity(
            this, "CacheClearDialogFragment",
            getString(R.string.meteor_cancel_publish_hint),
            getString(R.string.meteor_cancel),
            getString(R.string.meteor_back_confirm)
        )
    }

    /**
     * Keeps an existing id and name when both are set. Otherwise it tries this user's MMKV entry,
     * and if that lacks id or name it asks the server: no current user finishes the screen, the
     * favorite flagged is_last_push wins, and failing that the one titled mDefaultFavoritesName is
     * used.
     */
    fun loadLatelyFavorites() {
        if (favoriteId.isNullOrEmpty().not() && favoriteName.isNullOrEmpty().not()) {
            return
        }
        val collctId =
            MMKV.defaultMMKV().decodeParcelable(mFavoritesKey, SelectFavoritesInfo::class.java)
        favoriteId = collctId?.id
        favoriteName = collctId?.name
        favoritePrivate = collctId?.isPrivate
        if (favoriteId.isNullOrEmpty() || favoriteName.isNullOrEmpty()) {
            mainScope.launch {
                loadServer(IAccount::class.java).fetchCurUser().value ?: run {
                    finish()
                    return@launch
                }
                val result = NetworkManager.create(CollectionApi::class.java).userFavorites()
                if (result.ec == 0) {
                    var defaultFavoriteId: String? = null
                    var defaultFavoriteName: String? = null
                    // The last-pushed privacy value is kept even when the default favorite is
                    // used, so it stays false if no favorite was flagged.
                    var lastIsPrivate: Boolean? = false
                    result.data?.lists?.forEach {
                        if (it.is_last_push) {
                            favoriteId = it.id
                            favoriteName = it.title
                            lastIsPrivate = it.is_private
                            favoritePrivate = it.is_private
                        }
                        if (it.title == mDefaultFavoritesName) {
                            defaultFavoriteId = it.id
                            defaultFavoriteName = it.title
                        }
                    }
                    if (favoriteId.isNullOrEmpty() || favoriteName.isNullOrEmpty()) {
                        this@PublishContentActivity.favoriteId = defaultFavoriteId
                        this@PublishContentActivity.favoriteName = defaultFavoriteName
                        this@PublishContentActivity.favoritePrivate = lastIsPrivate
                    }
                    collection_booth_tv.text = this@PublishContentActivity.favoriteName
                    // Privacy may have changed, so the sync option is recomputed with the raw
                    // media count.
                    updateSyncDynamicVisibility(mMedias?.size ?: 0)
                }
            }
        } else {
            collection_booth_tv.text = favoriteName
        }
    }

    /**
     * Logs the ffmpeg library state first, then launches VideoCoverTextureActivity with request
     * code 1010, whose result onActivityResult handles, only when the list is non-empty and the
     * library is reported downloaded; otherwise it shows a retry toast.
     */
    private fun openCoverSelector(activity: Activity, list: ArrayList<LocalMedia>?) {
        list?.run {
            val dir = AdjectiveInitiator.application.getDir("libs", Context.MODE_PRIVATE)
            val absoluteFile = dir.absoluteFile
            AdjectiveInitiator.reportLog(
                "key_ffmpeg", "public_content_check",
                "isSoDowned_mmkv: " + MMKV.defaultMMKV().decodeBool("FfmpegInitializer") + " isSoDowned_cache:" +
                        FfmpegInitializer.isSoDowned() + " libFiles: " + absoluteFile.list()
            )
            if (isNotEmpty()) {
                if (FfmpegInitializer.isSoDowned()) {
                    VideoCoverTextureActivity.launch(this, 1010)
                } else {
                    ActivityUtils.showToast(this@PublishContentActivity, "封面模块初始化未完成，请稍后重试！")
                }
            }
        }
    }

    /**
     * Syncs mMediaAdapter with mMedias. Existing selected models are rebound in place, models
     * beyond the list are removed, and missing ones are added up to index 8. Each bound model gets
     * a cover listener that stores the cover and its size for publish. Then the add tile is
     * removed for a single video, kept or added for lists under 100, and removed otherwise.
     */
    private fun handleAddOrUpdateSelectedMedias() {
        mMedias?.run {
            val adapterModels = mMediaAdapter.models?.mapNotNull {
                if (it is SelectedMediaItemModel) {
                    it
                } else null
            }
            val modelsSize = adapterModels?.size ?: 0
            val total = this.size
            // A count change removes the add tile first so new items append ahead of it; it is
            // added back at the end.
            if (total != modelsSize) {
                val selectHolderModel = mMediaAdapter.models.firstOrNull {
                    it is AddMediaItemModel
                }
                selectHolderModel?.run {
                    mMediaAdapter.removeModel(this)
                }
            }
            ActivityUtils.logObject("handleAddOrUpdateSelectMediasToAdapter--total--$total--modelsSize--$modelsSize")
            // Example: 3 shown and 2 selected rebinds the first 2 and removes the third; 2 shown
            // and 4 selected rebinds both and appends indexes 2 and 3.
            if (total < modelsSize) {
                adapterModels?.forEachIndexed { index, mediaModel ->
                    if (index < total) {
                        mediaModel.setMedia(this[index])
                        mediaModel.setPosition(index)
                        mediaModel.setTotal(total)
                        mMediaAdapter.notifyItemChanged(index)
                        mediaModel.setOnCoverChangedListener {
                            it?.run {
                                mMeteorMedia = this
                                mWidth = width
                                mHeight = height
                                ActivityUtils.logObject(
                                    "handleAddOrUpdateSelectMediasToAdapter---3-" + NetworkManager.getGson()?.toJson(
                                        mMeteorMedia
                                    )
                                )
                            }
                        }
                    } else {
                        // adapterModels is a separate list, so removing from the adapter while
                        // iterating it does not disturb the loop.
                        mMediaAdapter.removeModel(mediaModel)
                    }
                }
            } else {
                adapterModels?.forEachIndexed { index, mediaModel ->
                    mediaModel.setMedia(this[index])
                    mediaModel.setPosition(index)
                    mediaModel.setTotal(total)
                    mMediaAdapter.notifyItemChanged(index)
                    mediaModel.setOnCoverChangedListener {
                        it?.run {
                            mMeteorMedia = this
                            mWidth = width
                            mHeight = height
                            ActivityUtils.logObject(
                                "handleAddOrUpdateSelectMediasToAdapter---1-" + NetworkManager.getGson()?.toJson(
                                    mMeteorMedia
                                )
                            )
                        }
                    }
                }
                // Only indexes not yet shown are added, and index 8 is the last, so a list of 12
                // still shows 9 items.
                forEachIndexed { index, m ->
                    if (index >= modelsSize && index <= 8) {
                        ActivityUtils.logObject("handleAddOrUpdateSelectMediasToAdapter---index--$index")
                        mMediaAdapter.addModel(
                            SelectedMediaItemModel(
                                m,
                                index,
                                total
                            ) {
                                it?.run {
                                    mMeteorMedia = this
                                    mWidth = width
                                    mHeight = height
                                    ActivityUtils.logObject(
                                        "handleAddOrUpdateSelectMediasToAdapter---2-" + NetworkManager.getGson()?.toJson(
                                            mMeteorMedia
                                        )
                                    )
                                }
                            })
                    }
                }
            }
            val adapterSelectHolderModel = mMediaAdapter.models.firstOrNull {
                it is AddMediaItemModel
            }
            // A single video gets no add tile, so nothing more can be added next to it.
            if (size == 1 && PictureMimeType.isHasVideo(this[0].mimeType)) {
                adapterSelectHolderModel?.run {
                    mMediaAdapter.removeModel(this)
                }
            } else if (size < 100) {
                if (adapterSelectHolderModel == null) {
                    mMediaAdapter.addModel(AddMediaItemModel())
                }
            } else {
                adapterSelectHolderModel?.run {
                    mMediaAdapter.removeModel(this)
                }
            }
            // The main description shows only for zero or one item; the sync option is recomputed
            // with the raw list size.
            setDescVisibility(size <= 1)
            updateSyncDynamicVisibility(size)
        }
    }

    /**
     * Gives every recommended topic the same left inset, including the first item in each row.
     */
    class LeftSpaceDecoration(private var offset: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            parent.getChildAdapterPosition(view)
            outRect.left = offset

        }
    }

    fun setDescVisibility(isVisible: Boolean) {
        if (isVisible) {
            input_desc_et.visibility = View.VISIBLE
            tv_input_num.visibility = View.VISIBLE
        } else {
            input_desc_et.visibility = View.GONE
            tv_input_num.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Opens the screen for one media and a favorite id; no name extra is set, so
         * initFavoriteBooth takes the loadLatelyFavorites path.
         */
        fun start(activity: FragmentActivity, mLocalMedia: LocalMedia, collectionId: String) {
            val medias = arrayListOf<LocalMedia>()
            medias.add(mLocalMedia)
            val intent = Intent(activity, PublishContentActivity::class.java)
            intent.putParcelableArrayListExtra("resource_list", medias)
            intent.putExtra("favoriteIdKey", collectionId)
            activity.startActivity(intent)
        }

        /**
         * Passes only the media list, so the favorite comes from MMKV or the server.
         */
        fun startForResult(list: ArrayList<LocalMedia>) {
            val intent = Intent().apply {
                putParcelableArrayListExtra("resource_list", list)
            }
            ActivityUtils.startVisibleActivityWithIntent(this, PublishContentActivity::class.java, intent)
        }
    }

    @Keep
    data class SelectFavoritesInfo(
        var id: String?,
        var name: String?,
        var isPrivate: Boolean?
    ) : Parcelable {

        /**
         * Reads fields in the order writeToParcel writes them; readValue lets a null privacy flag
         * round-trip.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeValue(isPrivate)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectFavoritesInfo) return false

            if (id != other.id) return false
            if (name != other.name) return false
            if (isPrivate != other.isPrivate) return false

            return true
        }

        /**
         * Matches equals over the same three fields, counting a null field as 0.
         */
        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (isPrivate?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "SelectFavoritesInfo(id=$id, name=$name, isPrivate=$isPrivate)"
        }

        companion object CREATOR : Parcelable.Creator<SelectFavoritesInfo> {
            override fun createFromParcel(parcel: Parcel): SelectFavoritesInfo {
                return SelectFavoritesInfo(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<SelectFavoritesInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
