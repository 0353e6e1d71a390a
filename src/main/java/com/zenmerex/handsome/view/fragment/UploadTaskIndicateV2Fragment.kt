/*
 * Shows a status banner for the upload tasks whose type matches the "task_type" argument, with
 * progress while uploading and a failure count with retry and view actions on failure. It hides
 * the banner, and its parent, once nothing is uploading or failed. loadData registers
 * queryObserver forever on the provider's query LiveData. Each emission filters the items, sets
 * totalCount, refreshes the views and moves one EntityStateObserver onto every unfinished entity.
 * State changes flow through refreshEntities, then updateUploadState, then updateViewsForState.
 * resumeTab and pauseTab attach and detach SuccessListObserver, and onDestroyView removes the
 * forever observers.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.util.ResourceUtils
import app.navigation.ActivityUtils
import app.image2.ImageLoader
import app.image2.UserStore
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.UploadTaskManagerActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.router.upload.ServerPostEntity
import com.zenmerex.share.mvvm.view.dialog.CollectSDialogShareFragment
import org.json.JSONObject
import java.lang.ref.WeakReference
import unnamed.setRoundedCorners

class UploadTaskIndicateV2Fragment: BaseTabOptionSimpleFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_task_inidcateview
    }

    override fun initView(v: View) {
    }

    //确定上传的状态
    var uploadState = 0 // 0上传中 -1上传失败 1上传完成

    //上传成功数量
    var successCount = 0
    //总数量
    var totalCount = 0

    //记录之前监听的实体
    var stateObserver : EntityStateObserver?=null

    /**
     * 注册上传变化监听
     */
    class EntityStateObserver(var fragmentRef:WeakReference<UploadTaskIndicateV2Fragment>,var entities : List<ServerPostEntity>) : Observer<PostEntity> {

        override fun onChanged(t: PostEntity?) {
            // The fragment is held only weakly because this observer is registered with
            // observeForever. Once the fragment or its view is gone, the change is ignored, since
            // refreshing touches views.
            if (fragmentRef.get() == null) return
            fragmentRef.get()?.let { if (it.view == null) return }
            // A change to state 2 bumps successCount before the refresh, so the "(success/total)"
            // text advances.
            if (t?.state == 2) {
                fragmentRef.get()?.let { it.successCount++ }
            }

            // A state 3 change neither counts nor refreshes.
            if (t?.state == 3) return

            // Refreshes with the list captured when this observer was built, not a fresh query.
            // The states are read from those same objects at refresh time.
            fragmentRef.get()?.let { it.refreshEntities(entities) }
        }
    }

    /**
     * The entity argument and the emitted value are both unused. Every change re-checks the whole
     * list returned by items.
     */
    class SuccessListObserver(entity : ServerPostEntity, val fragment: UploadTaskIndicateV2Fragment, val items: () -> List<ServerPostEntity>?) : Observer<PostEntity> {
        override fun onChanged(t: PostEntity?) {
            fragment.showSuccessDialog(items())
        }
    }

    /**
     * Creates a RenderScript context on construction, which destroy must release after the last
     * blur.
     */
    class RenderScriptBlur(context: Context?) {
        private val renderScript = RenderScript.create(context)

        /**
         * @param radius 模糊半径
         */
        fun blur(radius: Int, source: Bitmap): Bitmap {
            // Blurs in place: the result is copied back into source, and source is returned.
            val input = Allocation.createFromBitmap(renderScript, source)
            val output = Allocation.createTyped(renderScript, input.type)
            // U8_4 matches 4-channel, 8-bit-per-channel bitmaps such as ARGB_8888.
            val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            scriptIntrinsicBlur.setRadius(radius.toFloat())
            scriptIntrinsicBlur.setInput(input)
            scriptIntrinsicBlur.forEach(output)
            output.copyTo(source)
            // The allocations and the script are freed on every call; only the RenderScript
            // context outlives blur.
            input.destroy()
            output.destroy()
            scriptIntrinsicBlur.destroy()
            return source
        }

        fun destroy() {
            renderScript.destroy()
        }
    }
    /**
     * 暫停監聽
     */
    override fun pauseTab() {
        super.pauseTab()
        // If the query has no value yet, or task_type is absent, items is null or empty and
        // nothing is detached.
        val entities = loadServer(this, IUploadProvider::class.java).query().value
        val type = arguments?.getInt("task_type")
        val items = entities?.filter { type != null && it.type == type }?.toList()
        if (items != null) {
            for (item in items) {
                // Removes every observer owned by parentFragment on each matching item, not only
                // SuccessListObserver instances.
                parentFragment?.let { item.stateChange.removeObservers(it) }
            }
        }
    }

    /**
     * 恢复监听，替换监听者
     */
    override fun resumeTab() {
        super.resumeTab()
        // Items are selected the same way as in pauseTab.
        val entities = loadServer(this, IUploadProvider::class.java).query().value
        val type = arguments?.getInt("task_type")
        val items = entities?.filter { type != null && it.type == type }?.toList()
        if(items != null){ 
            for (item in items) {
                // Clearing first keeps repeated resumes from stacking observers on the same
                // LiveData.
                parentFragment?.let { item.stateChange.removeObservers(it) }
                // The lambda returns the items snapshot taken at resume time.
                parentFragment?.let { item.stateChange.observe(it, SuccessListObserver(item,this,{items})) }
            }
        }
    }

    /**
     * 更新总的状态
     */
    private fun updateUploadState(items: List<ServerPostEntity>) {
        //查询是否有失败的
        val failureItem = items.filter { it.state == -1 }
        val failureCount = failureItem.size

        //查询是否还有在上传的
        val uploadingItem = items.filter { it.state == 1 || it.state == 0 }
        // Uploading wins over failure. For example, states [2,-1,1] give 0, [2,-1] gives -1, and
        // [2,2] gives 1. An empty list also gives 1, which hides the banner.
        val uploadingState = if (uploadingItem.isNotEmpty()) {
            0
        } else if (failureCount > 0) {
            -1
        } else {
            1
        }
        uploadState = uploadingState
    }

    /**
     * 更新界面
     *  */
    private fun refreshEntities(items: List<ServerPostEntity>) {
        //更新状态
        updateUploadState(items)
        //更新界面
        updateViewsForState(items)
    }

    //保存寄上传成功的dialog tag
    fun showSuccessDialog(items: List<ServerPostEntity>?) {
        // A null or empty list shows nothing and leaves the flag unchanged.
        if (items.isNullOrEmpty()) return
        // If not every item is in state 2, the flag is reset to whether any item is still in state
        // 0 or 1, so the dialog stays armed only while uploads are running.
        val isAllSuccess = items.all { it.state == 2 }
        if (isAllSuccess) {
            // A missing key counts as true. A null store compares to false, so no dialog is shown.
            val showDialogTag = UserStore.getDefaultStore()?.getBoolean("key_upload_success_show_dialog_tag", true) == true
            if (showDialogTag) {
                // postParams of the first item must be valid JSON, or the JSONObject constructor
                // throws.
                val challengeID = JSONObject(items.first().postParams).optString("collection_id", "")
                CollectSDialogShareFragment.showShareFavorite(activity!!, "board", challengeID)
                // Clearing the flag makes the dialog appear once per batch.
                UserStore.getDefaultStore()?.putBoolean("key_upload_success_show_dialog_tag", false)
                return
            }
        }
        //上传中的
        UserStore.getDefaultStore()?.putBoolean("key_upload_success_show_dialog_tag", items.any { it.state == 0 || it.state == 1 })
    }

    //同步更新界面显示
    private fun updateViewsForState(b: List<ServerPostEntity>) {
        //根据状态设置隐藏显示
        when (uploadState) {
            // Complete: the banner and its parent are hidden, and successCount is reset so the
            // next batch counts from zero.
            1 -> {
                //上传成功状态,隐藏状态显示
                view?.visibility = View.GONE
                (view?.parent as View).visibility = View.GONE

                successCount = 0
            }

            // Uploading: shows progress and hides the view and retry actions.
            0 -> {
                //显示状态View
                view?.visibility = View.VISIBLE
                (view?.parent as View).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.progress_state_tv).text ="上传中..."
                //设置查看不可见
                requireView().findViewById<TextView>(R.id.looktask_tv).visibility = View.GONE

                //隐藏重新上传
                requireView().findViewById<TextView>(R.id.retry_btn).visibility = View.GONE

                //显示上传进度
                requireView().findViewById<TextView>(R.id.upload_progress_tv).visibility = View.VISIBLE
                // For example, 2 successes out of 5 reads "(2/5)".
                requireView().findViewById<TextView>(R.id.upload_progress_tv).text = "(${successCount}/${totalCount})"
            }
            -1 -> {
                //显示状态View
                view?.visibility = View.VISIBLE
                (view?.parent as View).visibility = View.VISIBLE

                // The failure count is recomputed from the list that was passed in.
                requireView().findViewById<TextView>(R.id.progress_state_tv).text ="上传失败(${b.filter { it.state == -1 }.size})"
                //设置查看可见
                requireView().findViewById<TextView>(R.id.looktask_tv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.retry_btn).visibility = View.VISIBLE

                //隐藏上传进度
                requireView().findViewById<TextView>(R.id.upload_progress_tv).visibility = View.GONE

                //重新上传点击
                requireView().findViewById<TextView>(R.id.retry_btn).setOnClickListener(object :View.OnClickListener{
                    @Instrumented
                    override fun onClick(v: View?) {
                        VdsAgent.onClick(this,v)
                        successCount = 0
                        // The total becomes the number of items not yet succeeded. For example,
                        // [2,-1,-1,0] gives 3, so progress restarts at "(0/3)".
                        totalCount = b.filter { it.state != 2 }.size

                        //获取到上传失败的所有重新上传
                        val failures = b.filter { it.state == -1 }
                        // Only state -1 items are resubmitted through the provider. The refresh
                        // below then re-derives the state from whatever states those items now
                        // hold.
                        failures.forEach {
                            loadServer(this@UploadTaskIndicateV2Fragment, IUploadProvider::class.java).execute(it)
                        }
                        refreshEntities(b)
                    }

                })
            }
        }
    }

    override fun loadData() {
        if (arguments == null) return
        // Hidden until the first query emission decides the state. The forever observer registered
        // next must be removed in onDestroyView.
        view?.visibility = View.GONE
        (view?.parent as View).visibility = View.GONE

        //先加载获取数据
        loadServer(this, IUploadProvider::class.java).query().observeForever(queryObserver)

        //点击查看跳转到上传界面
        requireView().findViewById<TextView>(R.id.looktask_tv).setOnClickListener(object : View.OnClickListener{
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this,v)
                // The whole argument bundle is forwarded to UploadTaskManagerActivity.
                arguments?.apply {
                    ActivityUtils.startVisibleActivityWithBundle(this@UploadTaskIndicateV2Fragment, UploadTaskManagerActivity::class.java, this)
                }
            }

        })

        //设置点击跳转到上传界面
        view?.setOnClickListener(object : View.OnClickListener{
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this,v)
                // Same navigation as the view-task text.
                arguments?.apply {
                    ActivityUtils.startVisibleActivityWithBundle(this@UploadTaskIndicateV2Fragment, UploadTaskManagerActivity::class.java, this)
                }
            }
        })

        //模糊背景View
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_upload_task_indicate)
        // The background drawable is blurred at radius 20, and the helper is destroyed right
        // after.
        val blurHelper = RenderScriptBlur(activity)
        view?.background = BitmapDrawable(resources, blurHelper.blur(20, bitmap))
        blurHelper.destroy()
    }

    //设置查询观察者
    private val queryObserver = Observer<List<ServerPostEntity>> {
        // The "task_type" and "favoriteIdKey" arguments are read again on each emission.
        val type = arguments?.getInt("task_type")
        val challengeId  = arguments?.getString("favoriteIdKey")
        val items = it.filter { type != null && it.type == type }
        // Arms the success-dialog flag whenever any matching item is in state 0 or 1.
        UserStore.getDefaultStore()?.putBoolean("key_upload_success_show_dialog_tag", items.any { it.state == 0 || it.state == 1 })

        // A non-empty favoriteIdKey narrows the items to those whose postParams collection_id
        // matches it.
        val filteredItems = if (!challengeId.isNullOrEmpty()) {
            items.filter { JSONObject(it.postParams).optString("collection_id") == challengeId }
        } else {
            items
        }
        // Only items not yet in state 2 drive the thumbnail, the total and the per-entity
        // observers.
        val entities = filteredItems.filter { it.state != 2 }
        // The thumbnail comes from the first media of the first unfinished item.
        if (entities.isNotEmpty()) {
            setRoundedCorners(
                requireView().findViewById<ImageView>(R.id.imageView8),
                ResourceUtils.getDimension(R.dimen.dp_6)
            )
            (ImageLoader.with(this).load(entities.first().medias.first().media?.realPath)).into(
                requireView().findViewById<ImageView>(R.id.imageView8)
            )
        }
        // Adds the successes already counted so the denominator stays stable. For example, 3
        // unfinished items plus 2 successes give 5.
        totalCount = entities.size + successCount

        //更新View 状态，
        refreshEntities(filteredItems)

        // A new observer over the filtered list replaces the previous one.
        val ob = EntityStateObserver(WeakReference(this), filteredItems)
        // The old observer is removed from every emitted entity, not just the filtered ones, so
        // entities dropped by the filter stop reporting.
        stateObserver?.let { old -> it.forEach { e -> e.stateChange.removeObserver(old) } }
        for (key in entities) {
            stateObserver?.apply {
                key.stateChange.removeObserver(this)
            }
            // Only unfinished entities are observed.
            key.stateChange.observeForever(ob)
        }
        // Kept for the next emission and for onDestroyView.
        stateObserver = ob
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val provider = loadServer(this, IUploadProvider::class.java)
        // Detaches the forever query observer so emissions stop reaching a destroyed view.
        provider.query().removeObserver(queryObserver)
        stateObserver?.apply {
            // If the query has no value, return@apply skips detaching the entity observer.
            for (t in provider.query().value ?: return@apply) {
                t.stateChange.removeObserver(this)
            }
        }
    }
}
