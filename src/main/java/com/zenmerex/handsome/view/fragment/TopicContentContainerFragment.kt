/*
 * Hosts one child fragment whose class name and arguments come from this fragment's own arguments;
 * loadData reads the class name and puts that child into fragment_container.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R

/**
 * 话题内容
 */
class TopicContentContainerFragment : BaseTabOptionSimpleFragment() {

    override fun initView(view: View?) {

    }

    fun replaceFragment(subFragmentClassName: String, initParams: Bundle) {
        // Replacing drops any earlier child; commitAllowingStateLoss lets the swap run even after
        // state was saved, and the call needs an attached activity.
        childFragmentManager.beginTransaction()
                .replace(
                        R.id.fragment_container,
                        Fragment.instantiate(activity!!, subFragmentClassName, initParams)
                )
                .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.frgment_topic_content_container
    }

    override fun loadData() {
        // Both the arguments and key_class_name must be present; the whole bundle is passed on to
        // the child.
        val className = arguments!!.getString("key_class_name")!!
        replaceFragment(className, arguments!!)
    }
}
