/*
 * Shows the result of a face-change job. launch puts the job id and source media into an Intent
 * for CommonShowFmActivity, which hosts this fragment by class name, and onCreate copies both into
 * the view model.
 */
package com.syverio.aiboyfriend.view.fragment

import android.content.Intent
import android.os.Bundle
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.CommonShowFmActivity
import app.util.AppUtils
import app.network.Http as ServiceRegistry
import app.list.BaseResultViewModel as BaseViewModel
import com.syverio.aiboyfriend.viewmodel.ChangeFaceResultViewModel
import app.util.launchActivity

class ChangeFaceResultFragment: BaseTabOptionListV2Fragment<ChangeFaceResultViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_change_face_result_layout
    }

    override fun getViewModelClass(): Class<out ChangeFaceResultViewModel> {
        return ChangeFaceResultViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match those written in launch. A missing argument leaves the view model field
        // null.
        viewModel.jobId = arguments?.getString(JOB_ID_KEY)
        viewModel.mChangeFaceMedia = arguments?.getParcelable<AiBoyFriendApi.ChangeFaceMedia>(ORIGINAL_IMAGE_KEY)
        AppUtils.logInfo("viewModel.mChangeFaceMedia----" + ServiceRegistry.gson()?.toJson(viewModel.mChangeFaceMedia))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val JOB_ID_KEY = "job_id_key"
        private const val ORIGINAL_IMAGE_KEY = "original_image_key"

        fun launch(jobId: String, mChangeFaceMedia: AiBoyFriendApi.ChangeFaceMedia) {
            val intent = Intent()
            // The Intent sets a back arrow icon and an empty navigation title for the hosting
            // activity.
            intent.putExtra("navigation_BACK", R.drawable.left_black_arrow)
            intent.putExtra("navigation_title", "")
            intent.putExtra(JOB_ID_KEY, jobId)
            intent.putExtra(ORIGINAL_IMAGE_KEY, mChangeFaceMedia)
            intent.putExtra("fragment_name", ChangeFaceResultFragment::class.java.name)
            launchActivity(CommonShowFmActivity::class.java, intent)
        }
    }
}
