/*
 * Holds toolbar settings (height, layout resource, linear or relative layout) and declares the
 * hook that configures the inflated container.
 */
package app.toolbar

import android.view.ViewGroup
import com.zenmerex.base.R

abstract class BaseToolbar {
    var toolbarHeight: Int = 0
    var layoutRes: Int = R.layout.default_toolbar

    /**
     * 使用的Layout，Linear or Relative
     */
    var layoutType: LayoutType = LayoutType.LINEAR

    enum class LayoutType {
        LINEAR,
        RELATIVE
    }

    /**
     * 如何操作Toolbar
     */
    abstract fun bindToolbar(container: ViewGroup)
}
