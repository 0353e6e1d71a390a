/*
 * Mutable empty-state settings; ViewModelCell applies marginTop only when positive and
 * customHeight only when non-null.
 */
package app.list

import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.R

data class EmptyInfo(
    var emptyIconResId : Int = R.mipmap.guest_status_empty_icon,
    var emptyInfo : String = UIUtils.getString(R.string.meteor_not_follow_user),
    var marginTop: Int = -1,
    var customHeight : Int? = null
)
