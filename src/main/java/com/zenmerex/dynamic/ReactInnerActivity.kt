/*
 * Runs a standalone React Native screen in its own activity, with its own ReactInstanceManager.
 * The manager is built from the bundled "main.jsbundle" asset and the packages from
 * RNCacheViewManager. The module to start comes from the "react_model_name" intent extra, and the
 * intent extras become its initial props. The activity forwards pause, resume and destroy to the
 * manager as host events. Back presses go to React first, and React calls
 * invokeDefaultOnBackPressed, which finishes the activity, when it does not handle them.
 */
package com.zenmerex.dynamic

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import app.toolbar.BaseToolbar as ToolbarActionBase
import app.toolbar.CustomToolbar
import app.shared.react.RNCacheViewManager
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.zenmerex.base.BaseToolbarActivity
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import kotlinx.android.synthetic.main.react_container2.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ReactInnerActivity : BaseToolbarActivity(), DefaultHardwareBackBtnHandler{
  private var reactRootView: ReactRootView? = null
  private var reactInstanceManager: ReactInstanceManager? = null

  override fun invokeDefaultOnBackPressed() {
    finish()
  }
  override fun getToolbarConfig(): ToolbarActionBase {
    // The cast requires the base toolbar config to be a CustomToolbar; any other type throws
    // ClassCastException.
    return super.getToolbarConfig().apply {
      (this as CustomToolbar).backgroundColor = Color.WHITE
    }
  }
  private fun initReactApp():Boolean {
    // Uses the gesture-handler root view so that react-native-gesture-handler can receive touches.
    this@ReactInnerActivity.reactRootView = RNGestureHandlerEnabledRootView(this@ReactInnerActivity)
    val reactInstanceManager = ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(this@ReactInnerActivity)
            .setBundleAssetName("main.jsbundle")
            .setJSMainModulePath("index")
            .addPackages(getReactPackages())
            .setUseDeveloperSupport(false)
            .setDefaultHardwareBackBtnHandler(this@ReactInnerActivity)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()

    this@ReactInnerActivity.reactInstanceManager = reactInstanceManager
    this@ReactInnerActivity.reactRootView?.startReactApplication(
        reactInstanceManager,
        intent.getStringExtra("react_model_name"),
        intent.extras
      )

    return true
  }

  override fun onBackPressed() {
    // Lets JS handle the back press; the system behaviour runs only when no manager exists yet.
    if (reactInstanceManager != null) {
      reactInstanceManager?.onBackPressed()
    } else {
      super.onBackPressed()
    }
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
   setContentView(R.layout.react_container2)
    getScope().launch {
      val isReactRootViewInit=async {
        initReactApp()
      }
      if(isReactRootViewInit.await()){
        if(reactRootView==null){
          return@launch
        }
        // Index 0 with MATCH_PARENT on both axes fills the container beneath any other children
        // from react_container2.
        react_container_root.addView(reactRootView,0,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
      }
    }
 }

  override fun onDestroy() {
    // Teardown order is unmount, then host destroy, then destroy of the manager this activity
    // owns, all before super.
    reactRootView?.unmountReactApplication()
    reactInstanceManager?.onHostDestroy(this)
    reactInstanceManager?.destroy()
    super.onDestroy()
  }


  override fun onPause() {
    super.onPause()
    reactInstanceManager?.onHostPause( this)
  }
  override fun onResume() {
    super.onResume()
    reactInstanceManager?.onHostResume(this,this)
  }

  fun getReactPackages(): MutableList<ReactPackage> {
   return RNCacheViewManager.fetchPacks()
  }

}
