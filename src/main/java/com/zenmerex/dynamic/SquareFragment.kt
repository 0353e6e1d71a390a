/*
 * Hosts a cached React Native root view keyed "Handsome" inside a tab fragment and keeps the React
 * host lifecycle in step with the tab. onLoad pads the view and attaches the root view from a view
 * model coroutine. It then ties PushFinishObserver to each publish task's progress, adds a child
 * fragment named in the arguments, and wires the publish button. The companion stores one shared
 * ReactApplicationContext that sendEvent reads.
 */
package com.zenmerex.dynamic

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.zenmerex.BaseTabOptionSimpleFragment
import lib.core.launchActivity
import lib.core.rn.RNCacheViewManager
import lib.core.task.publish.PublishTaskManager
import lib.core.task.publish.model.DynamicItem
import lib.ui.util.StatusBarUtil
import lib.ui.util.UIUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SquareFragment : BaseTabOptionSimpleFragment() {
    private var reactRootView : ReactRootView? = null
    override fun onFragmentPause() {
        super.onFragmentPause()
        // Chained safe calls mean nothing happens until initReactView has assigned a root view.
        reactRootView?.reactInstanceManager?.onHostPause(activity)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        reactRootView?.reactInstanceManager?.onHostResume(activity,BackPressHandler())
    }


    /**
     * Reuses the cached root view and creates and caches one only on a miss. It always returns
     * true, so a null root view is handled only by the caller's let.
     */
    fun initReactView(): Boolean {
        reactRootView = RNCacheViewManager.getRootView("Handsome")
        if (reactRootView == null) {
            RNCacheViewManager.createRootView(activity, Bundle(), "Handsome")
            reactRootView = RNCacheViewManager.getRootView("Handsome")
        }
        return true

    }

    override fun getLayoutRes(): Int {
        return R.layout.react_container
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoad() {
            // The top padding equals the status bar height plus R.dimen.dp_44.
            view?.setPadding(
                0,
                StatusBarUtil.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_44),
                0,
                0
            )
            // The async block is awaited at once, so creation and attachment run in order within
            // this one coroutine.
            viewModel.viewModelScope.launch {
                val viewDeferred = async {
                    return@async initReactView()
                }
                    val awaitResult = viewDeferred.await()
                    if(awaitResult) reactRootView?.let {
                    // A cached root view can still sit in an earlier container. ViewGroup.addView
                    // throws for a child that already has a parent, so it is detached first.
                    val parentView = it.parent
                    if (parentView != null && parentView is ViewGroup) {
                        parentView.removeView(it)
                    }
                    // Index 0 puts the React view before, and so beneath, the container's other
                    // children.
                    requireView().findViewById<RNNestedScrollingContainerView>(R.id.react_container_root).addView(
                        it,
                        0,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                }

            }

        // Every emission observes each task's progress again, with the observers bound to this
        // fragment's lifecycle. LiveData ignores a repeat registration of the same observer and
        // owner.
        PublishTaskManager.observeTasks(this,object :Observer<MutableList<DynamicItem>>{
            override fun onChanged(list: MutableList<DynamicItem>) {
                list.forEach {
                    it.progress().observe(this@SquareFragment,PushFinishObserver)
                }
            }

        } )


        val fm = childFragmentManager.beginTransaction()
        val task_indicate_name = arguments?.getString("task_indicate_name")
        val task_indicate_fl = R.id.task_indicate_fl

        // task_indicate_name must be a fully qualified Fragment class name. If it is missing,
        // unknown or not a Fragment, this line throws.
        val clazz = Class.forName(task_indicate_name) as Class<out Fragment>
        val taskBundle = Bundle().also {
            it.putString("task_type", "dynamic")
        }
        // The transaction is committed even after state has been saved, and it is lost if that
        // state is later restored.
        fm.add(task_indicate_fl, clazz,taskBundle).commitAllowingStateLoss()
        //动态发布按钮
        requireView().findViewById<RelativeLayout>(R.id.dynamic_trigger_btn).setOnClickListener{
            launchActivity(DynamicPublishActivity::class.java, Bundle())
        }
//设置负间距
        requireView().findViewById<RNNestedScrollingContainerView>(R.id.react_container_root).setPadding(0,UIUtils.getDimension(R.dimen.dp_9)*-1,0,0)
    }





    override fun onViewCreated(view: View) {

    }

    companion object {
        /**
         * Being in the companion, one context is shared by every instance of this fragment.
         */
        private var reactContext: ReactApplicationContext? = null

        fun getReactContext(): ReactApplicationContext? {
            return reactContext
        }

        fun setReactContext(context: ReactApplicationContext?) {
            reactContext = context
        }

        /**
         * When no context is stored, the event is dropped without error.
         */
        fun sendEvent(messageKey: String, messageValue: String) {
            val context: ReactContext? = getReactContext()
            if (context != null)
            //RCTDeviceEventEmitter 对应js通信的时间Emitter
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(messageKey, messageValue)
        }
    }

    /**
     * Handed to onHostResume so React can fall back to the fragment's onBackPressed when JS does
     * not take the back press.
     */
    inner class BackPressHandler :DefaultHardwareBackBtnHandler{
        override fun invokeDefaultOnBackPressed() {
            this@SquareFragment.onBackPressed()
        }

    }
}
