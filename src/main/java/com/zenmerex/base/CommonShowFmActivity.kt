/*
 * Hosts one fragment whose class name arrives in the fragment_name intent extra, creating it with
 * FragmentFactory, passing all intent extras as its arguments and adding it under a fixed tag.
 * That tag lets onCreate skip re-adding an existing fragment and lets onActivityResult forward
 * results to it. Back presses, from the system or the toolbar button, are passed on to every
 * BaseFragment in the fragment manager.
 */
package com.zenmerex.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.navigation.ActivityUtils
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils
import app.util.StatusBarUtils

open class CommonShowFmActivity : BaseToolbarActivity() {

    val fragmentTag = "common_fragment"

    private var fragmentName = ""

    /**
     * When the hosted fragment is this class, system back only notifies the fragments and does not
     * close the activity.
     */
    private val defaultFragmentName = "com.zenmerex.discover.view.fragment.CloudPreviewFragment"

    open fun getLayoutId(): Int {
        return R.layout.activity_common
    }

    private fun notifyFragmentsOnBack() {
        for (item in supportFragmentManager.fragments) {
            if (item is BaseFragment<*>) {
                item.onBackPressed()
            }
        }
    }


    fun createFragment(fragmentName: String, bundle: Bundle?): Fragment? {
        ActivityUtils.logObject("--instantiate----$fragmentName")
        val fctr = FragmentFactory()
        val fragment = fctr.instantiate(classLoader, fragmentName)
        if (null != bundle) {
            // Points the bundle at the fragment's class loader so that custom Parcelable arguments
            // of the fragment's own classes can be unparcelled.
            bundle.classLoader = fragment.javaClass.classLoader
            fragment.arguments = bundle
        }
        return fragment
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var fragment = Navigator.findFragment(this, fragmentTag)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        val intent = intent
        val args = intent.extras
        fragmentName = intent.getStringExtra("fragment_name") ?: ""
        // If a fragment with the tag is already found, for example one restored after recreation,
        // nothing new is added, so no duplicate appears.
        var fragment = Navigator.findFragment(this, fragmentTag)
        if (fragment == null) {
            if (fragmentName.isNotEmpty()) {
                fragment = createFragment(fragmentName, args)
                val fm = supportFragmentManager.beginTransaction()
                if (fragment != null) {
                    fm.add(R.id.fragment_content, fragment, fragmentTag)
                    fm.commitAllowingStateLoss()
                }
            }
        }
    }


    override fun onBackPressed() {
        if (defaultFragmentName != fragmentName) {
            super.onBackPressed()
        }
        notifyFragmentsOnBack()
    }

    override fun getToolbarConfig(): BaseToolbar {
        intent?.let {
            val extras = it.extras
            // With extra_not_title set to true, the base toolbar config is used with layoutRes -1
            // instead of the custom back-button and title toolbar.
            if (extras != null && extras.getBoolean("extra_not_title", false)) {
                return super.getToolbarConfig().apply {
                    layoutRes = -1
                }
            }
        }

        return CustomToolbar(renderer = {
            val btnBack = findViewById<ImageView>(R.id.toolbar_back_btn)
            val title = findViewById<TextView>(R.id.toolbar_title_tv)
            btnBack.setImageDrawable(ResourceUtils.getDrawable(intent.getIntExtra("navigation_BACK", R.drawable.left_black_arrow)))

            val titleValue = intent.getStringExtra("navigation_title") ?: ""
            title.text = titleValue

            btnBack?.setOnClickListener {
                // This path calls finish directly without going through onBackPressed, so the
                // default-fragment check does not apply here.
                notifyFragmentsOnBack()
                this@CommonShowFmActivity.finish()
            }
        })
    }
}
