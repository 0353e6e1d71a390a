/*
 * Static helpers for moving between screens. They look up fragments by tag and build Intents that
 * start activities, optionally for a result. Most helpers target CommonShowFmActivity and pass the
 * fragment to show under "fragment_name", with title, back and no-title settings as string-keyed
 * extras that the receiving activity has to read under the same keys. Caller bundles are merged
 * with putExtras. Where a bundle and a named extra share a key, whichever is written later wins,
 * and the order of these puts differs between methods.
 */
package app.navigation2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zenmerex.base.CommonShowFmActivity

abstract class Navigator {

    companion object {

        /**
         * Searches only this fragment's child FragmentManager, so fragments added by the host
         * activity are not found here; returns null when no tag matches.
         */
        fun findChildFragment(mFragment: Fragment, fragmentName: String?): Fragment? {
            return mFragment.childFragmentManager.findFragmentByTag(fragmentName)
        }

        /**
         * find fragment in current fragment activity, if there is return the fragment
         * , else return null
         */
        fun findFragment(activity: FragmentActivity, fragmentName: String?): Fragment? {
            // Looks only in the activity's top-level FragmentManager; nested child fragments need
            // findChildFragment.
            return activity.supportFragmentManager.findFragmentByTag(fragmentName)
        }

        /**
         * start activity with only activity jump
         */
        fun startActivity(activity: Activity, cls: Class<*>?) {
            startActivityWithBundle(activity, cls, null)
        }

        /**
         * start activity with activity jump and bundle
         */
        fun startActivityWithBundle(activity: Activity?, cls: Class<*>?, bundle: Bundle?) {
            val intent = Intent(activity, cls)
            // With CLEAR_TOP, if the target is already in the task, the activities above it are
            // finished instead of a new copy being stacked; none of the for-result helpers set
            // this flag.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            activity?.startActivity(intent)
        }

        /**
         * start activityForResult with activity jump
         */
        fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int) {
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * start activityForResult with activity jump and bundle
         */
        fun startActivityForResultWithBundle(activity: Activity, cls: Class<*>?, bundle: Bundle?, requestCode: Int) {
            val intent = Intent(activity, cls)
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        fun startActivityForResultFromFragment(fragment: Fragment, cls: Class<*>?, bundle: Bundle?, requestCode: Int) {
            // The Intent is built from the host activity, but starting it through the fragment
            // sends the result to the fragment's onActivityResult.
            val intent = Intent(fragment.activity, cls)
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * launch common activity with common fragment
         */
        fun startCommonShowFragment(activity: Activity?, navigationBack: Int, navigationTitle: String, fragmentName: String?) {
            val intent = Intent(activity, CommonShowFmActivity::class.java)
            intent.putExtra("navigation_BACK", navigationBack)
            intent.putExtra("navigation_title", navigationTitle)
            intent.putExtra("fragment_name", fragmentName)
            activity?.startActivity(intent)
        }

        /**
         * launch common activity with common fragment and bundle
         */
        fun startCommonShowFragmentWithBundle(activity: Activity?, navigationBack: Int, navigationTitle: String,
                                              fragmentName: String?, bundle: Bundle?) {
            val intent = Intent(activity, CommonShowFmActivity::class.java)
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            // These are added after the bundle, so they overwrite any bundle entries under the
            // same keys.
            intent.putExtra("navigation_BACK", navigationBack)
            intent.putExtra("navigation_title", navigationTitle)
            intent.putExtra("fragment_name", fragmentName)
            activity?.startActivity(intent)
        }

        /**
         * Sends no title or back extras, only the fragment name and the "extra_not_title" flag.
         */
        fun startCommonShowFragmentNoTitle(activity: Activity?, fragmentName: String?, notTitle: Boolean, bundle: Bundle?) {
            val intent = Intent(activity, CommonShowFmActivity::class.java)
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            intent.putExtra("fragment_name", fragmentName)
            intent.putExtra("extra_not_title", notTitle)
            activity?.startActivity(intent)
        }

        /**
         * startActivityForResult with common fragment
         */
        fun startCommonShowFragmentForResult(activity: Activity, navigationBack: Int, navigationTitle: String, fragmentName: String?, bundle: Bundle, requestCode: Int) {
            val intent = Intent(activity, CommonShowFmActivity::class.java)
            intent.putExtra("navigation_BACK", navigationBack)
            intent.putExtra("navigation_title", navigationTitle)
            intent.putExtra("fragment_name", fragmentName)
            // The request code is also passed as an extra so the launched screen can read it; the
            // fragment variant below does not add it.
            intent.putExtra("request_code", requestCode)
            // The bundle is merged last, so any of its entries under the keys above replace the
            // values set here.
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * startActivityForResult with common fragment
         */
        fun startCommonShowFragmentForResultFromFragment(
                fragment: Fragment,
                navigationBack: Int,
                navigationTitle: String,
                fragmentName: String?,
                bundle: Bundle,
                requestCode: Int
        ) {
            val intent = Intent(fragment.activity, CommonShowFmActivity::class.java)
            // Writes into the caller's own Bundle, so that object still holds these three keys
            // after the call.
            bundle.putInt("navigation_BACK", navigationBack)
            bundle.putString("navigation_title", navigationTitle)
            bundle.putString("fragment_name", fragmentName)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun startCommonShowFragmentNoTitleFromFragment(
                fragment: Fragment,
                notTitle: Boolean,
                fragmentName: String?,
                bundle: Bundle,
                requestCode: Int
        ) {
            val intent = Intent(fragment.activity, CommonShowFmActivity::class.java)
            bundle.putString("fragment_name", fragmentName)
            // Put before the bundle is merged, so an "extra_not_title" entry in the bundle would
            // replace this value, while fragment_name travels inside the bundle itself.
            intent.putExtra("extra_not_title", notTitle)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
