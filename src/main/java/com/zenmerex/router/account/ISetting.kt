/*
 * Declares IProtocol calls that open the settings and profile-edit pages.
 */
package com.zenmerex.router.account

import com.zenmerex.router.IProtocol

interface ISetting:IProtocol {
    /**
     * 跳转设置页面
     */
    fun startSetting()
    /**
     * 跳转编辑资料页面
     */
    fun startEditProfile()
}
