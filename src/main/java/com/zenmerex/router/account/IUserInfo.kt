/*
 * Declares IProtocol jumps to a named subpage, optionally with an Int fixed tab.
 */
package com.zenmerex.router.account

import com.zenmerex.router.IProtocol

interface IUserInfo:IProtocol {
    /**
     * 跳转
     */
    fun skipPage(subpage:String)
    /**
     * 跳转带固定tab page
     */
    fun skipPageAndSubPage(subpage:String,fixedFrag:Int)
}
