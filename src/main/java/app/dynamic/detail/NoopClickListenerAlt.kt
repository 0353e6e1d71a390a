/*
 * Click listener that does nothing, used to swallow item taps.
 */
package app.dynamic.detail

import android.view.View

object NoopClickListenerAlt : View.OnClickListener {
    override fun onClick(view: View?) {
        return
    }
}
