/*
 * Shows a React Native screen inside a tab, using the instance manager that RNCacheViewManager
 * supplies for the activity. Tab pause, tab resume and fragment destroy are forwarded to that
 * manager as host events. onLoad builds the root view in a coroutine and adds it to the container.
 * It then waits frame by frame until the container's findScrollView locates a React scroll view,
 * and enables nested scrolling on it.
 */
package com.zenmerex.dynamic

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import app.shared.react.RNCacheViewManager
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.zenmerex.BaseTabOptionSimpleFragment
import kotlinx.android.synthetic.main.react_container.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RNTabFragment : BaseTabOptionSimpleFragment() {
  private var reactRootView: ReactRootView? = null
  private var reactInstanceManager: ReactInstanceManager? = null

  override fun onTabPause() {
    super.onTabPause()
    reactInstanceManager?.onHostPause(activity)
  }
  override fun onTabResume() {
    super.onTabResume()
    reactInstanceManager?.onHostResume(activity,BackPressHandler())
  }

  /**
   * Always returns true. The JS module name comes from the "task_type" argument, and the whole
   * arguments bundle is passed as initial props.
   */
  suspend fun initReactInstance() :Boolean {
    val reactInstanceManager = RNCacheViewManager.getReactInstanceManager(this@RNTabFragment.getActivity())
    this@RNTabFragment.reactInstanceManager = reactInstanceManager
    val reactRootView = ReactRootView(activity)
    reactRootView.startReactApplication(
      reactInstanceManager,
      arguments?.getString("task_type"), arguments
    )
    this@RNTabFragment.reactRootView = reactRootView
    return true
  }

    /***
   *  发送消息给js
   * @param messageKey
   * @param messageValue
   */
  fun sendEventToJs(messageKey:String,messageValue:String){
    // Does nothing when no React context is current yet, for example before the instance manager
    // has finished loading.
    reactInstanceManager?.currentReactContext
      ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      ?.emit(messageKey, messageValue)
  }

  override fun onDestroy() {
    super.onDestroy()
    reactInstanceManager?.onHostDestroy(activity)

  }

  override fun getLayoutId() = R.layout.react_container

  override fun onDestroyView() {
    // Unmounts before super, while the root view is still attached to the fragment's view.
    reactRootView?.unmountReactApplication()
    super.onDestroyView()
  }

  override fun onViewCreated(view: View?) {

  }

  override fun onLoad() {
    dynamic_trigger_btn.visibility = View.GONE
    viewModel.viewModelScope.launch {
      initReactInstance()
      val rootView = reactRootView
      if(rootView==null){
        return@launch
      }
      // Index 0 puts the root view beneath any siblings declared in the layout, and -1 means
      // MATCH_PARENT in both directions.
      react_container_root.addView(rootView,0,ViewGroup.LayoutParams(-1,-1))
      // Wait until the React content has created its scroll view
      withContext(Dispatchers.Main){
         // Polls once per frame on the main thread and keeps waiting for as long as no scroll view
         // is found.
         while (react_container_root.findScrollView(rootView)==null){
           awaitFrame()
         }
      }
      val rnScrollView = react_container_root.findScrollView(rootView)
      rnScrollView?.isNestedScrollingEnabled=true
    }
  }
  /**
   * Given to the instance manager on each tab resume, so a back press that React does not handle
   * goes to the fragment's onBackPressed.
   */
  inner class BackPressHandler : DefaultHardwareBackBtnHandler {
    override fun invokeDefaultOnBackPressed() {
      onBackPressed()
    }
  }
}
