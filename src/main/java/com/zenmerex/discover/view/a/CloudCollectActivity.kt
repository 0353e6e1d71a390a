/*
 * Shows a centred, wrapping grid of third-party platforms from the collector config, and opens a
 * search page with the configured query URL. onCreate builds the adapter before the request runs
 * on scope, so a result always has an adapter to fill. On success (ec == 0), the query URL goes
 * into the shared SearchConfig, and each item becomes a ThirdPlatformController. The whole config
 * is also saved as JSON to MMKV. On an exception or a non-zero ec, the saved JSON is read back and
 * shown the same way.
 */
package com.zenmerex.discover.view.a

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.discover.cards.ThirdPlatformController
import app.discover.search.SearchConfig
import app.navigation.startVisibleActivity
import app.network.Http
import app.recycler.ItemAdapter
import app.recycler.BaseItem as MeteorItem
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.example.discover.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.discover.model.DiscoverApi
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloudCollectActivity : BaseToolbarActivity() {
    /**
     * Passes no extras, so all content comes from the request made in onCreate.
     */
    companion object {
        /**
         * 启动页面
         */
        fun start() {
            startVisibleActivity(CloudCollectActivity::class.java)
        }
    }

    //平台列表adapter
    var adapter: ItemAdapter? = null
        /**
         * Null until setupRecyclerView runs; callers use ?., so a null adapter simply skips the
         * update.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        // The layout must be set before setupRecyclerView and initSearchClick look up views by id.
        setContentView(R.layout.activity_cloud_collect_layout)
        //初始化RecyclerView
        setupRecyclerView()
        //搜索按钮点击
        initSearchClick()
        //获取平台列表
        getCloudCollectInfo()
    }

    /**
     * 页面头部
     *
     * @return BaseToolbar
     */
    override fun getToolbarConfig(): BaseToolbar {
        // Only a back arrow is shown, because the title is empty.
        return CustomToolbar(
            backIconRes = R.drawable.left_black_arrow,
            title = ""
        )
    }

    /**
     * 请求失败时从本地读取备份数据显示出来
     */
    private fun loadLocalDiscoverConfig() {
        scope.launch {
            // Reads the JSON written by saveDiscoverConfig; if nothing was saved, the current list
            // is left unchanged.
            val collectStr = MMKV.defaultMMKV().decodeString("discover_config_key")
            if (!collectStr.isNullOrEmpty()) {
                val collectConfig =
                    Http.instance.gson?.fromJson(collectStr, DiscoverApi.CollectConfigInfo::class.java)
                // A null gson also gives a null config, which skips the fallback.
                if (collectConfig != null) {
                    // Assigned as stored, whereas the network path only assigns a non-null
                    // query_url.
                    SearchConfig.searchUrl = collectConfig.query_url
                    //3.3. ItemAdapter 绑定业务模型
                    val tempList = arrayListOf<MeteorItem<*>>()
                    collectConfig.items?.forEach {
                        val platform = ThirdPlatformController(it)
                        tempList.add(platform)
                    }
                    // Replaces the adapter contents with the cached platforms; a config without
                    // items shows an empty grid.
                    adapter?.setItems(tempList)
                }
            }
        }
    }

    /**
     * 搜索按钮点击
     */
    private fun initSearchClick() {
        // The shared listener holds no reference to the activity and reads SearchConfig.searchUrl
        // at click time, so it uses the URL from the latest load.
        findViewById<TextView>(R.id.tv_search).setOnClickListener(SearchClickListener)
    }

    /**
     * 初始化RecyclerView
     */
    private fun setupRecyclerView() {
        // Rows wrap and are centred on both axes, so chips of different widths form centred lines.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        //设置主轴排列方式
        flexboxLayoutManager.flexDirection = FlexDirection.ROW;
        //设置是否换行
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP;
        //设置对齐方式
        flexboxLayoutManager.alignItems = AlignItems.CENTER;
        //设置主轴上的对齐方式
        flexboxLayoutManager.justifyContent = JustifyContent.CENTER;

        //1. 创建 ItemAdapter
        adapter = ItemAdapter()
        //2.1. 设置 RecyclerView adapter
        findViewById<RecyclerView>(R.id.rv_meteor_cloud_collection).adapter = adapter
        //2.2. 设置 RecyclerView layoutManager
        findViewById<RecyclerView>(R.id.rv_meteor_cloud_collection).layoutManager = flexboxLayoutManager
        //2.4.设置间距
        findViewById<RecyclerView>(R.id.rv_meteor_cloud_collection).addItemDecoration(
            SpaceItemDecoration(ResourceUtils.getDimensionPixelSize(R.dimen.dp_15))
        )
    }

    private object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CloudCollectSearchActivity.launch(SearchConfig.searchUrl)
        }
    }

    /**
     * 获取所有采集平台
     */
    private fun getCloudCollectInfo() {
        //请求平台列表数据
        scope.launch {
            // CancellationException is rethrown so that cancelling scope stops here instead of
            // falling back to the cache; any other failure loads the cache and ends the coroutine.
            val response = try {
                Http.instance.createService(DiscoverApi::class.java)
                    .fetchCollectorConfig()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                //请求失败时从本地读取备份数据显示出来
                loadLocalDiscoverConfig()
                return@launch
            }
            // Any non-zero code is treated as a failure: for example, ec 1 with data present still
            // shows the cached list.
            if (response.ec == 0) {
                response.data?.query_url?.let { SearchConfig.searchUrl = it }
                //3.3. ItemAdapter 绑定业务模型
                val tempList = arrayListOf<MeteorItem<*>>()
                //获取第三方平台
                response.data?.items?.forEach {
                    // If data or items is null, tempList stays empty and the grid is cleared, yet
                    // the config is still saved.
                    val platform = ThirdPlatformController(it)
                    tempList.add(platform)
                }
                //第三方平台绑定
                adapter?.setItems(tempList)
                //存入本地缓存
                saveDiscoverConfig(response.data)
            } else {
                //请求失败时从本地读取备份数据显示出来
                loadLocalDiscoverConfig()
            }
        }
    }

    /**
     * item间距
     */
    private class SpaceItemDecoration(private val space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            parent.getChildAdapterPosition(view)
            // Each item gets space on both sides, so neighbours end up twice space apart.
            outRect.right = space
            outRect.left = space
        }
    }

    /**
     * 将平台配置保持到本地
     */
    private fun saveDiscoverConfig(data: DiscoverApi.CollectConfigInfo?) {
        // Runs on Dispatchers.IO to keep the MMKV write off the main thread; null data writes
        // nothing and keeps the previous backup.
        scope.launch(Dispatchers.IO) {
            if (data != null) {
                val configJson = Http.instance.gson?.toJson(data)
                // The key must match the one read in loadLocalDiscoverConfig; each write
                // overwrites the last backup.
                MMKV.defaultMMKV().encode("discover_config_key", configJson)
            }
        }

    }

}
