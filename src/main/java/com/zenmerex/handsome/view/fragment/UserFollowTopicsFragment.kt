/*
 * Shows the topics of the user named in the "remote_id" argument as a paged list through
 * UserTopicListViewModel, and onCreate copies that argument into the view model's userId.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.list.PagingListViewModel
import app.navigation.logObject
import app.content.label.TopicDetailsViewModel
import app.content.label.UserTopicListViewModel
import com.zenmerex.base.BaseTabOptionListV2Fragment

class UserFollowTopicsFragment : BaseTabOptionListV2Fragment<UserTopicListViewModel>() {

    /**
     * This view model is created lazily on first access and is scoped to this fragment through
     * ViewModelProvider.
     */
    private val topicViewModel: TopicDetailsViewModel by lazy {
        ViewModelProvider(this).get(TopicDetailsViewModel::class.java)
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> = UserTopicListViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // A missing key leaves userId null, and no userId is set at all when the fragment has
            // no arguments.
            viewModel.userId = arguments.getString("remote_id")
            logObject("UserFollowTopicsFragment--->" + viewModel.userId)
        }
    }

    override fun loadData() {
        super.loadData()
        setupContent()
    }

    private fun setupContent() {
    }
}
