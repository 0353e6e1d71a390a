/*
 * Click handler that ignores taps, set on the refetch label during countdown.
 */
package com.zenmerex.account.view.fragment

import android.view.View

internal object RefetchNoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {

    }
}
